package unnamed;

import android.graphics.Bitmap;

/**
 * A model that carries a ready bitmap; BitmapImageDecoder wraps it without decoding.
 */
public interface BitmapHolder {
    Bitmap getBitmap();
}
