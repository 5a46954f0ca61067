/*
 * Describes a preview input: its name and length, a stream to read it, and a File obtained with
 * progress reporting.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface PreviewSource {

    File cacheFile(Context context, ProgressListener listener) throws IOException;

    InputStream open() throws IOException;

    long getLength();

    String getName();
}
