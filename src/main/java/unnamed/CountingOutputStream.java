package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import org.tukaani.xz.FinishableOutputStream;

/**
 * Counts the bytes written through it (XZ for Java's CountingOutputStream); size turns negative when
 * the count overflows and then stays so.
 */
public final class CountingOutputStream extends FinishableOutputStream {
    public final OutputStream out;
    public long size;

    public CountingOutputStream(OutputStream out) {
        this.out = out;
    }

    @Override
    public void write(int value) throws IOException {
        this.out.write(value);
        if (this.size >= 0L) {
            this.size++;
        }
    }

    @Override
    public void write(byte[] buf, int off, int len) throws IOException {
        this.out.write(buf, off, len);
        if (this.size >= 0L) {
            this.size += len;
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
