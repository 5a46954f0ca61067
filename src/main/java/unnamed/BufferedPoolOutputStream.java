/*
 * Buffers bytes written to a FileOutputStream in an array borrowed from Glide's ArrayPool, and
 * writes to the file only when the buffer fills or when flush or close is called. close flushes,
 * closes the file, then returns the array to the pool, so the stream must not be written after
 * close.
 */
package unnamed;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;

public final class BufferedPoolOutputStream extends OutputStream {
    public final FileOutputStream output;
    public byte[] buffer;
    public int pos;
    public final ArrayPool bytePool;

    public BufferedPoolOutputStream(FileOutputStream os, ArrayPool pool) {
        this.output = os;
        this.bytePool = pool;
        // The code below uses buffer.length rather than 65536 as the capacity, since the pool may
        // return a larger array.
        this.buffer = pool.get(65536, byte[].class);
    }

    @Override
    public void close() throws IOException {
        OutputStream o = this.output;
        try {
            // flush runs inside try so the file is closed even if writing the last buffered bytes
            // throws.
            flush();
        } finally {
            o.close();
        }
        byte[] toRelease = this.buffer;
        if (toRelease != null) {
            this.bytePool.put(toRelease);
            this.buffer = null;
        }
    }

    @Override // java.io.OutputStream
    public void flush() throws IOException {
        int size = this.pos;
        OutputStream o = this.output;
        if (size > 0) { // Flush the buffer if there is data in it.
            o.write(buffer, 0, size);
            this.pos = 0;
        }
        o.flush();
    }

    @Override // java.io.OutputStream
    public void write(int i) throws IOException {
        byte[] b = this.buffer;
        int size = this.pos;
        this.pos = size + 1;
        b[size] = (byte) i;
        int size2 = this.pos;
        if (size2 == b.length && size2 > 0) {
            // The buffer is full: write it out.
            this.output.write(b, 0, size2);
            this.pos = 0;
        }
    }

    @Override // java.io.OutputStream
    public void write(byte[] b) throws IOException {
        write(b, 0, b.length);
    }

    @Override // java.io.OutputStream
    public void write(byte[] b, int off, int len) throws IOException {
        int remaining;
        int written = 0;
        do {
            int chunkLen = len - written;
            int chunkOff = off + written;
            int buffered = this.pos;
            OutputStream o = this.output;
            // With an empty buffer, a chunk at least as large as the buffer goes straight to the
            // file in one call. Example: buffer 65536, pos 60000, len 10000 copies 5536, writes
            // the full buffer, then loops to copy the remaining 4464 starting at pos 0.
            if (buffered == 0 && chunkLen >= this.buffer.length) {
                o.write(b, chunkOff, chunkLen);
                return;
            }
            // Copy as much as fits into the internal buffer.
            int copied = Math.min(chunkLen, this.buffer.length - buffered);
            System.arraycopy(b, chunkOff, this.buffer, this.pos, copied);
            this.pos += copied;
            written += copied;
            byte[] buf = this.buffer;
            remaining = this.pos;
            if (remaining == buf.length && remaining > 0) {
                o.write(buf, 0, remaining);
                this.pos = 0;
            }
        } while (written < len);
    }
}
