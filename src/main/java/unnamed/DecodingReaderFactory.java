/*
 * Builds WriterOutputStream instances that decode bytes written to them into characters for the
 * builder's writer, using the builder's buffer size. Both setCharset overloads rebuild the decoder
 * from the new charset, so decoder stays null until one of them runs, unless it is assigned
 * directly.
 */
package unnamed;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public final class DecodingReaderFactory extends org.apache.commons.io.build.AbstractStreamBuilder {
    public CharsetDecoder decoder;

    public final void applyCharset(Charset charset) {
        super.setCharset(charset);
        this.decoder = getCharset().newDecoder();
    }

    @Override
    public final org.apache.commons.io.build.AbstractStreamBuilder setCharset(String charset) {
        super.setCharset(charset);
        this.decoder = getCharset().newDecoder();
        return this;
    }

    @Override
    public final org.apache.commons.io.build.AbstractStreamBuilder setCharset(Charset charset) {
        applyCharset(charset);
        return this;
    }

    @Override
    public final Object get() throws IOException {
        // Each call creates a new WriterOutputStream, but all of them share the same decoder instance.
        return new org.apache.commons.io.output.WriterOutputStream(getWriter(), decoder, getBufferSize(), false);
    }
}
