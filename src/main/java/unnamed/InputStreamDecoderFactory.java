package unnamed;

import java.io.InputStream;

/**
 * Wraps an InputStream in a MultiTypeHandler sharing this factory's ArrayPool. Data of any other
 * type fails the cast with ClassCastException.
 */
public final class InputStreamDecoderFactory implements ResourceDecoderFactory {
    public final ArrayPool pool;

    public InputStreamDecoderFactory(ArrayPool pool) {
        this.pool = pool;
    }

    @Override
    public final Resource2 createResource(Object data) {
        InputStream inputStream = (InputStream) data;
        return new MultiTypeHandler(inputStream, this.pool);
    }

    @Override
    public final Class getDataClass() {
        return InputStream.class;
    }
}
