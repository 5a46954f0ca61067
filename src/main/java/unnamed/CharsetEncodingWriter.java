/*
 * Builds a ReaderInputStream that reads characters from the builder's origin and encodes them
 * through a stored CharsetEncoder. Each setCharset call rebuilds that encoder, and get() uses
 * whichever encoder the most recent call built.
 */
package unnamed;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

public final class CharsetEncodingWriter extends org.apache.commons.io.build.AbstractStreamBuilder {
    public CharsetEncoder encoder;

    public final void configureEncoder(Charset charset) {
        super.setCharset(charset);
        Charset resolvedCharset = getCharset();
        if (resolvedCharset == null) {
            resolvedCharset = Charset.defaultCharset();
        }
        // Malformed or unmappable characters are replaced instead of raising an error during
        // encoding.
        this.encoder = resolvedCharset.newEncoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
    }

@Override
    public final org.apache.commons.io.build.AbstractStreamBuilder setCharset(Charset charset) {
        // The override goes through configureEncoder, so changing the charset also replaces the
        // encoder.
        configureEncoder(charset);
        return this;
    }

@Override
    public final Object get() throws IOException {
        return new org.apache.commons.io.input.ReaderInputStream(checkOrigin().getReader(getCharset()), this.encoder, getBufferSize());
    }
}
