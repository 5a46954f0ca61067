package unnamed;

import android.content.Context;

import java.io.IOException;

/**
 * Source of an icon that is loaded off the main thread: hands back the local file to read the
 * icon from (and the temporary folder to delete afterwards, if one was made).
 */
public interface IconCallback {
    IconSource prepareSource(Context context) throws IOException;
}
