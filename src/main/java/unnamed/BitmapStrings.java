package unnamed;

import android.graphics.Bitmap;

/**
 * Text of a bitmap size and config (Glide's SizeConfigStrategy.getBitmapString).
 */
public final class BitmapStrings {
    public static String getBitmapString(int size, Bitmap.Config config) {
        return "[" + size + "](" + config + ")";
    }
}
