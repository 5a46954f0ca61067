package unnamed;

import android.graphics.Bitmap;

/**
 * Receives the decoded bitmap along with the bitmap pool, or onFailure when no bitmap is produced.
 */
public interface BitmapCallback {
    void onResourceReady(com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool pool, Bitmap bitmap);
    void onFailure();
}
