/*
 * Glide decoder with two modes chosen by the constructor: kind 0 decodes an ImageDecoder.Source
 * through the platform ImageDecoder, and kind 1 wraps the Bitmap already held by a BitmapHolder.
 * buildLoadData and handles both switch on kind, so the object passed in must match the mode or
 * the cast fails.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.util.Log;

import java.io.IOException;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public final class BitmapImageDecoder implements ModelLoader {
    public final int kind;
    public final BitmapPool bitmapPool;

    /**
     * Mode 0 uses Glide's BitmapPoolAdapter, which keeps no bitmaps, so released results are not
     * reused.
     */
    public BitmapImageDecoder() {
        this.kind = 0;
        this.bitmapPool = new BitmapPoolAdapter();
    }

    @Override
    public final Resource buildLoadData(Object obj, int i, int i2, Options options) throws IOException {
        switch (this.kind) {
            case 0:
                return decodeSource((ImageDecoder.Source) obj, i, i2, options);
            default:
                Bitmap bitmap = ((BitmapHolder) obj).getBitmap();
                return BitmapResource.obtain(bitmap, this.bitmapPool);
        }
    }

    @Override
    public final boolean handles(Object obj, Options options) {
        // Both modes accept every input; mode 0 only passes the object through
        // Preconditions.checkNotNull first.
        switch (this.kind) {
            case 0:
                Preconditions.checkNotNull(obj);
                return true;
            default:
                BitmapHolder holder = (BitmapHolder) obj;
                return true;
        }
    }

    public BitmapImageDecoder(BitmapPool bitmapPool) {
        this.kind = 1;
        this.bitmapPool = bitmapPool;
    }

    public BitmapResource decodeSource(ImageDecoder.Source source, int i, int i2, Options options) throws IOException {
        // The requested width, height and options go to DecoderHeaderListener, which the platform
        // calls during decoding.
        Bitmap decodeBitmap = ImageDecoder.decodeBitmap(source, new DecoderHeaderListener(i, i2, options));
        if (Log.isLoggable("BitmapImageDecoder", 2)) {
            decodeBitmap.getWidth();
            decodeBitmap.getHeight();
        }
        // Recycling the resource puts the bitmap into this decoder's pool.
        return new BitmapResource(decodeBitmap, this.bitmapPool);
    }
}
