package unnamed;

import java.io.InputStream;

/** Input stream wrapper whose close() detaches the wrapped stream instead of closing it. */
public final class ClosableStream extends org.apache.commons.io.input.ProxyInputStream {
    public static ClosableStream wrap(InputStream source) {
        return new ClosableStream(source);
    }

    @Override
    public void close() {
        // The source stays open; closing twice only reassigns, and later reads go to the
        // replacement.
        this.in = org.apache.commons.io.input.ClosedInputStream.INSTANCE;
    }

    public ClosableStream(InputStream source) {
        super(source);
    }
}
