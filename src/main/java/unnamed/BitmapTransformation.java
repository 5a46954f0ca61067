/*
 * Gives Glide transformations a bitmap-level hook. transform checks the requested size, swaps the
 * original-size marker for the bitmap's real dimensions, and passes the bitmap and shared pool to
 * the subclass's transformBitmap. It returns either the input resource or a wrapper around a new
 * bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.util.Util;

public abstract class BitmapTransformation implements Transformation {

    public abstract Bitmap transformBitmap(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight);

    @Override
    public final Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
        // Each size must be positive or the original-size marker; a request such as 0 by 100 is
        // rejected before any bitmap work.
        if (!Util.isValidDimensions(outWidth, outHeight)) {
            throw new IllegalArgumentException(
                    "Cannot apply transformation on width: "
                            + outWidth
                            + " or height: "
                            + outHeight
                            + " less than or equal to zero and not Target.SIZE_ORIGINAL");
        }

        BitmapPool pool = com.bumptech.glide.Glide.get(context).getBitmapPool();
        Bitmap toTransform = (Bitmap) resource.get();
        // Integer.MIN_VALUE stands for the bitmap's original size.
        int targetWidth = outWidth == Integer.MIN_VALUE ? toTransform.getWidth() : outWidth;
        int targetHeight = outHeight == Integer.MIN_VALUE ? toTransform.getHeight() : outHeight;

        Bitmap transformed = transformBitmap(pool, toTransform, targetWidth, targetHeight);

        final Resource result;
        // When the subclass returns the same bitmap, the caller's resource is reused so no second
        // wrapper owns it. A new bitmap is wrapped with the pool so it can be returned there on
        // release.
        if (toTransform.equals(transformed)) {
            result = resource;
        } else {
            result = BitmapResource.obtain(transformed, pool);
        }

        return result;
    }
}
