package unnamed;

import android.graphics.Bitmap;

/**
 * A bitmap pool that keeps nothing: bitmaps are created on request, and a bitmap handed back is
 * left alone (used for bitmaps that belong to their drawable and must not be recycled).
 */
public final class PoolLarge implements BitmapPool {
    public final int kind;

    public PoolLarge(int kind) {
        this.kind = kind;
    }

    @Override
    public Bitmap obtain(int width, int height, Bitmap.Config config) {
        return Bitmap.createBitmap(width, height, config);
    }

    @Override
    public Bitmap getDirty(int width, int height, Bitmap.Config config) {
        return obtain(width, height, config);
    }

    @Override
    public void put(Bitmap bitmap) {
    }

    @Override
    public void trimTo(int level) {
    }

    @Override
    public void clearAll() {
    }
}
