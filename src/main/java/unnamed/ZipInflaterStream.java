/*
 * An InflaterInputStream over a LimitedInputStream with a 131072-byte (128 KiB) buffer. Its close
 * method also ends a second Inflater passed in separately, even if closing the stream throws.
 */
package unnamed;

import java.io.IOException;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public final class ZipInflaterStream extends InflaterInputStream {
    public final Inflater inflater;

    public ZipInflaterStream(LimitedInputStream limitedInputStream, Inflater streamInflater, Inflater inflater) {
        super(limitedInputStream, streamInflater, 131072);
        this.inflater = inflater;
    }

    @Override
    public final void close() throws IOException {
        Inflater inflater = this.inflater;
        try {
            super.close();
        } finally {
            inflater.end();
        }
    }
}
