package unnamed;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.util.Log;

import java.io.IOException;

/**
 * kind 0 decodes an ImageDecoder.Source into its own pool. kind 1 wraps the bitmap from a
 * BitmapHolder in the given pool.
 */
public final class BitmapImageDecoder implements ModelLoader {
    public final int kind;
    public final BitmapPool bitmapPool;

    public BitmapImageDecoder() {
        this.kind = 0;
        this.bitmapPool = new SharedBitmapPool(19);
    }

    @Override
    public final Resource buildLoadData(Object obj, int i, int i2, Options options) throws IOException {
        switch (this.kind) {
            case 0:
                return decodeSource((ImageDecoder.Source) obj, i, i2, options);
            default:
                Bitmap bitmap = ((BitmapHolder) obj).getBitmap();
                return PooledBitmap.wrap(this.bitmapPool, bitmap);
        }
    }

    @Override
    public final boolean handles(Object obj, Options options) {
        switch (this.kind) {
            case 0:
                ObjectChecks.check(obj);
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

    public PooledBitmap decodeSource(ImageDecoder.Source source, int i, int i2, Options options) throws IOException {
        Bitmap decodeBitmap = ImageDecoder.decodeBitmap(source, new DecodeSizeListener(i, i2, options));
        if (Log.isLoggable("BitmapImageDecoder", 2)) {
            decodeBitmap.getWidth();
            decodeBitmap.getHeight();
        }
        // The pool must be a SharedBitmapPool or the cast throws. The no-argument constructor
        // always sets one.
        return new PooledBitmap((SharedBitmapPool) this.bitmapPool, decodeBitmap);
    }
}
