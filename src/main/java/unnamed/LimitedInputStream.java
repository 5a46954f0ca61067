/*
 * Wraps a stream so that callers can read or skip at most a fixed number of bytes, counting what
 * the source actually delivers and reporting end of stream once the quota is used up. Mode 0 wraps
 * any InputStream and closes it on close; mode 1 wraps a BufferedInputStream and leaves it open.
 * Both modes apply the same quota arithmetic.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

// Reads at most a fixed number of bytes from the wrapped stream
public final class LimitedInputStream extends InputStream {
    public final int mode;
    public final InputStream source;
    /**
     * Bytes still allowed; never negative, since every read or skip request is first capped to it
     * and only positive counts are subtracted.
     */
    public long remaining;

    public LimitedInputStream(InputStream source, long limit) {
        super();
        this.mode = 0;
        this.source = source;
        // A negative limit becomes zero, so the stream starts at end.
        this.remaining = Math.max(0L, limit);
    }

    @Override
    public void close() throws IOException {
        switch (this.mode) {
            case 0:
                this.source.close();
                break;
            default:
                // InputStream's own close does nothing, which is what keeps the buffered source
                // open.
                super.close();
                break;
        }
    }

    @Override
    public final int read() throws IOException {
        int bytesRead;
        switch (this.mode) {
            case 0:
                // Returns -1 without touching the source, even if it has more data.
                if (this.remaining <= 0) {
                    return -1;
                }
                int result = this.source.read();
                if (result >= 0) {
                    this.remaining--;
                }
                return result;
            default:
                if (this.remaining <= 0) {
                    bytesRead = -1;
                } else {
                    bytesRead = ((BufferedInputStream) this.source).read();
                    if (bytesRead >= 0) {
                        this.remaining--;
                    }
                }
                return bytesRead;
        }
    }

    @Override
    public final long skip(long bytesToSkip) throws IOException {
        long bytesSkipped;
        switch (this.mode) {
            case 0:
                long maxSkip = Math.min(bytesToSkip, this.remaining);
                // A short skip reduces remaining only by what was really skipped.
                long skipped = this.source.skip(maxSkip);
                if (skipped > 0) {
                    this.remaining -= skipped;
                }
                return skipped;
            default:
                long maxSkip2 = Math.min(bytesToSkip, this.remaining);
                bytesSkipped = ((BufferedInputStream) this.source).skip(maxSkip2);
                if (bytesSkipped > 0) {
                    this.remaining -= bytesSkipped;
                }
                return bytesSkipped;
        }
    }

    // The underlying stream is left open on close in this mode
    public LimitedInputStream(BufferedInputStream source, long limit) {
        super();
        this.mode = 1;
        this.source = source;
        this.remaining = Math.max(0L, limit);
    }

    @Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int result;
        switch (this.mode) {
            case 0:
                if (this.remaining <= 0) {
                    return -1;
                }
                // The cap fits in an int because it never exceeds length; with length 8192 and 100
                // bytes remaining, only 100 are requested and the next call returns -1.
                int bytesToRead = (int) Math.min(length, this.remaining);
                int bytesRead = this.source.read(buffer, offset, bytesToRead);
                if (bytesRead > 0) {
                    this.remaining -= bytesRead;
                }
                return bytesRead;
            default:
                if (this.remaining <= 0) {
                    return -1;
                }
                BufferedInputStream bufStream = (BufferedInputStream) this.source;
                int maxRead = (int) Math.min(length, this.remaining);
                result = bufStream.read(buffer, offset, maxRead);
                if (result > 0) {
                    this.remaining -= result;
                }
                return result;
        }
    }
}
