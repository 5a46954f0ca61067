package unnamed;

import android.graphics.Bitmap;

/**
 * Receives the decoded bitmap along with a wb instance, or onFailure when no bitmap is produced.
 */
public interface BitmapCallback {
    void onResourceReady(wb pool, Bitmap bitmap);
    void onFailure();
}
