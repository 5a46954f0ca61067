package unnamed;

import android.graphics.Bitmap;

/** A bitmap with the pool it goes back to when it is no longer used. */
public final class BitmapResource {
    public final Bitmap bitmap;
    public final BitmapPool pool;

    public BitmapResource(BitmapPool pool, Bitmap bitmap) {
        this.pool = pool;
        this.bitmap = bitmap;
    }

    /** Null for a null bitmap. */
    public static BitmapResource obtain(BitmapPool pool, Bitmap bitmap) {
        return bitmap == null ? null : new BitmapResource(pool, bitmap);
    }

    public Bitmap get() {
        return bitmap;
    }

    public int getSize() {
        return bitmap.getAllocationByteCount();
    }

    public void recycle() {
        pool.put(bitmap);
    }
}
