/*
 * Glide bitmap transformation that scales a bitmap until it covers the requested size, crops the
 * overflow equally from both sides, and draws the result into a bitmap taken from the pool. All
 * instances are equal and share one hash and one disk cache key, so Glide treats any two as the
 * same transformation.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

public final class CenterCropTransform extends BitmapTransformation {
   /**
    * Fed to the digest in updateDiskCacheKey, so any change to this string changes the digest output.
    */
   public static final byte[] ID_BYTES = "com.bumptech.glide.load.resource.bitmap.CenterCrop".getBytes(CHARSET);

   @Override
   public final void updateDiskCacheKey(MessageDigest digest) {
      digest.update(ID_BYTES);
   }

   @Override
   public final Bitmap transformBitmap(BitmapPool pool, Bitmap source, int width, int height) {
      Paint paint = BitmapUtils.PAINT;
      // An exact size match returns the source itself and takes nothing from the pool.
      if (source.getWidth() == width && source.getHeight() == height) {
         return source;
      } else {
         Matrix matrix = new Matrix();
         int widthByHeight = source.getWidth() * height;
         int heightByWidth = source.getHeight() * width;
         float dx = 0.0F;
         float scale;
         float dy;
         // Scale to fill the target and center the overflow
         if (widthByHeight > heightByWidth) {
            scale = (float)height / source.getHeight();
            // A 200x100 source drawn into 100x100 gives 20000 > 10000, so scale is 1 and dx is
            // -50, which keeps the middle 100 columns.
            dx = (width - source.getWidth() * scale) * 0.5F;
            dy = 0.0F;
         } else {
            scale = (float)width / source.getWidth();
            dy = (height - source.getHeight() * scale) * 0.5F;
         }

         matrix.setScale(scale, scale);
         // Offsets are rounded by adding 0.5 and then truncating toward zero.
         matrix.postTranslate((float)((int)(dx + 0.5F)), (float)((int)(dy + 0.5F)));
         Bitmap.Config config;
         if (source.getConfig() != null) {
            config = source.getConfig();
         } else {
            // When getConfig returns null, the result is drawn as ARGB_8888.
            config = Bitmap.Config.ARGB_8888;
         }

         Bitmap result = pool.get(width, height, config);
         result.setHasAlpha(source.hasAlpha());
         BitmapUtils.drawWithMatrix(source, result, matrix);
         return result;
      }
   }

   @Override
   public final boolean equals(Object other) {
      return other instanceof CenterCropTransform;
   }

   @Override
   public final int hashCode() {
      return -599754482;
   }
}
