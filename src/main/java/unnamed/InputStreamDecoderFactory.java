/*
 * Glide DataRewinder factory for InputStream data. build wraps each stream in a MultiTypeHandler
 * that shares the ArrayPool given at construction, and getDataClass tells Glide which data type
 * this factory serves.
 */
package unnamed;

import java.io.InputStream;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public final class InputStreamDecoderFactory implements com.bumptech.glide.load.data.DataRewinder.Factory {
    public final ArrayPool pool;

    public InputStreamDecoderFactory(ArrayPool pool) {
        this.pool = pool;
    }

    @Override
    public final com.bumptech.glide.load.data.DataRewinder build(Object data) {
        // Any data that is not an InputStream fails this cast with ClassCastException.
        InputStream inputStream = (InputStream) data;
        return new MultiTypeHandler(inputStream, this.pool);
    }

    @Override
    public final Class getDataClass() {
        return InputStream.class;
    }
}
