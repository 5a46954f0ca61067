/*
 * Glide bitmap transformation that scales an image to fit within the target size through
 * TransformationUtils.fitCenter. Its disk-cache key is a fixed identifier string, and every
 * instance compares equal.
 */
package unnamed;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public final class FitCenterTransform extends BitmapTransformation {
    public static final byte[] idBytes;

    static {
        idBytes = "com.bumptech.glide.load.resource.bitmap.FitCenter".getBytes(CHARSET);
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(idBytes);
    }

    @Override
    public final Bitmap transformBitmap(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.fitCenter(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof FitCenterTransform;
    }

    @Override
    public final int hashCode() {
        // The hash is a constant, which is consistent with equals treating all instances as one.
        return 1572326941;
    }
}
