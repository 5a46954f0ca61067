/*
 * Contract for a bitmap pool that hands out bitmaps by size and config, takes them back, and can
 * be trimmed or emptied.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapPool {
    public Bitmap obtain(int width, int height, Bitmap.Config config);

    public Bitmap getDirty(int width, int height, Bitmap.Config config);

    public void put(Bitmap bitmap);

    public void trimTo(int level);

    public void clearAll();
}
