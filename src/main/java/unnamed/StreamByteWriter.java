/*
 * Range encoder back end that writes each encoded byte straight to an output stream, starting with
 * low 0, a full range of -1 and a cache size of one.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class StreamByteWriter extends RangeEncoderBase {

    public final OutputStream out;

    public StreamByteWriter(OutputStream out) {
        this.out = out;
        low = 0L;
        range = -1;
        cache = 0;
        cacheSize = 1L;
    }

    @Override
    public void writeByte(int b) throws IOException {
        out.write(b);
    }
}
