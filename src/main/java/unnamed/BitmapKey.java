/*
 * Pool-backed lookup key that identifies bitmaps by a size and a Bitmap.Config. Two keys match
 * when both fields match, and offer hands the key back to the pool it came from so it can be
 * reused.
 */
package unnamed;

import android.graphics.Bitmap;

public final class BitmapKey implements Key {
    public Bitmap.Config config;
    public final KeyPool pool;
    public int size;

    public BitmapKey(KeyPool pool) {
        this.pool = pool;
    }

    @Override // unnamed.Key
    public final void offer() {
        this.pool.offer(this);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (obj instanceof BitmapKey) {
            BitmapKey bitmapKey = (BitmapKey) obj;
            if (this.size == bitmapKey.size && com.bumptech.glide.util.Util.bothNullOrEqual(this.config, bitmapKey.config)) {
                return true;
            }
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Example: size 4 with a null config hashes to 124. A null config adds nothing to the
        // hash, which matches equals treating two null configs as equal.
        int i = this.size * 31;
        Bitmap.Config config = this.config;
        return i + (config != null ? config.hashCode() : 0);
    }

    @Override // java.lang.Object
    public final String toString() {
        return BitmapStrings.getBitmapString(this.size, this.config);
    }
}
