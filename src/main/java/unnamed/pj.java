package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import org.tukaani.xz.FinishableOutputStream;

/**
 * Counts the bytes written through it (XZ for Java's CountingOutputStream); b turns negative when
 * the count overflows and then stays so.
 */
public final class pj extends FinishableOutputStream {
    public final OutputStream out;
    public long b;

    public pj(OutputStream out) {
        this.out = out;
    }

    @Override
    public void write(int value) throws IOException {
        this.out.write(value);
        if (this.b >= 0L) {
            this.b++;
        }
    }

    @Override
    public void write(byte[] buf, int off, int len) throws IOException {
        this.out.write(buf, off, len);
        if (this.b >= 0L) {
            this.b += len;
        }
    }

    @Override
    public void flush() throws IOException {
        this.out.flush();
    }

    @Override
    public void close() throws IOException {
        this.out.close();
    }
}
