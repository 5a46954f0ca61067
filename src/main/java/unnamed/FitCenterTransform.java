package unnamed;

import android.graphics.Bitmap;

import java.security.MessageDigest;

public final class FitCenterTransform extends BitmapTransformation {
    public static final byte[] idBytes;

    static {
        // These identifier bytes go into the digest, so cache keys for this transform differ from
        // other transforms.
        idBytes = "com.bumptech.glide.load.resource.bitmap.FitCenter".getBytes(h00.a_3);
    }

    @Override
    public final void updateDigest(MessageDigest messageDigest) {
        messageDigest.update(idBytes);
    }

    @Override
    public final Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return BitmapUtils.fitCenter(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public final boolean equals(Object o) {
        // All instances are equal, so hashCode returns one constant to stay consistent with
        // equals.
        return o instanceof FitCenterTransform;
    }

    @Override
    public final int hashCode() {
        return 1572326941;
    }
}
