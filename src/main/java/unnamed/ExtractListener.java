package unnamed;

import android.net.Uri;

/** Told when a document was renamed: the Uri it had and the one it has now (null if unknown). */
public interface ExtractListener {
    void onRenamed(Uri oldUri, Uri newUri);
}
