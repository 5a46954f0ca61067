package unnamed;

import java.io.IOException;
import java.io.InputStream;

import org.tukaani.xz.XZIOException;
import org.tukaani.xz.simple.SimpleFilter;

/**
 * Runs a branch converter over the bytes read (XZ for Java's SimpleInputStream). Bytes the filter
 * has not converted yet wait in a 4 KiB buffer; at the end of input they are passed on as they
 * are. The first IOException sticks, and every later read rethrows it.
 */
public final class BranchFilterInputStream extends InputStream {
    /** Memory use in KiB, as the filter decoders report it. */
    public static int initFlag = 5;

    public InputStream in;
    public final SimpleFilter simpleFilter;
    public final byte[] filterBuf = new byte[4096];
    public int pos;
    public int filtered;
    public int unfiltered;
    public boolean endReached;
    public IOException exception;
    public final byte[] tempBuf = new byte[1];

    public BranchFilterInputStream(InputStream in, SimpleFilter simpleFilter) {
        if (in == null) {
            throw new NullPointerException();
        }
        this.in = in;
        this.simpleFilter = simpleFilter;
    }

    @Override
    public int read() throws IOException {
        return read(this.tempBuf, 0, 1) == -1 ? -1 : (this.tempBuf[0] & 0xFF);
    }

    @Override
    public int read(byte[] buf, int off, int len) throws IOException {
        if (off < 0 || len < 0 || off + len < 0 || off + len > buf.length) {
            throw new IndexOutOfBoundsException();
        }
        if (len == 0) {
            return 0;
        }
        if (this.in == null) {
            throw new XZIOException("Stream closed");
        }
        if (this.exception != null) {
            throw this.exception;
        }
        try {
            int size = 0;
            while (true) {
                // Converted bytes go out first.
                int copySize = Math.min(this.filtered, len);
                System.arraycopy(this.filterBuf, this.pos, buf, off, copySize);
                this.pos += copySize;
                this.filtered -= copySize;
                off += copySize;
                len -= copySize;
                size += copySize;
                // A full buffer moves its pending bytes to the front.
                if (this.pos + this.filtered + this.unfiltered == this.filterBuf.length) {
                    System.arraycopy(this.filterBuf, this.pos, this.filterBuf, 0, this.filtered + this.unfiltered);
                    this.pos = 0;
                }
                if (len == 0 || this.endReached) {
                    return size > 0 ? size : -1;
                }
                int inSize = this.in.read(this.filterBuf, this.pos + this.filtered + this.unfiltered,
                        this.filterBuf.length - (this.pos + this.filtered + this.unfiltered));
                if (inSize == -1) {
                    this.endReached = true;
                    this.filtered = this.unfiltered;
                    this.unfiltered = 0;
                } else {
                    this.unfiltered += inSize;
                    this.filtered = this.simpleFilter.code(this.filterBuf, this.pos, this.unfiltered);
                    this.unfiltered -= this.filtered;
                }
            }
        } catch (IOException e) {
            this.exception = e;
            throw e;
        }
    }

    @Override
    public int available() throws IOException {
        if (this.in == null) {
            throw new XZIOException("Stream closed");
        }
        if (this.exception != null) {
            throw this.exception;
        }
        return this.filtered;
    }

    @Override
    public void close() throws IOException {
        if (this.in != null) {
            try {
                this.in.close();
            } finally {
                this.in = null;
            }
        }
    }
}
