/*
 * Points a MediaMetadataRetriever at a custom MediaDataSource through one static call.
 */
package unnamed;

import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;

public abstract class MediaRetrieverHelper {
    public static void setRetrieverSource(MediaMetadataRetriever r, MediaDataSource s) {
        r.setDataSource(s);
    }
}
