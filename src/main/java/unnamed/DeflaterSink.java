/*
 * Compresses the bytes written to it with a java.util.zip.Deflater and passes the output to a
 * buffered sink that wraps the given raw sink. write feeds each source segment to the deflater and
 * calls deflate to drain compressed bytes into the buffer, which emits complete segments
 * downstream. flush drains with a sync flush and then flushes the buffer. close finishes the
 * stream, ends the deflater and closes the buffer, and the closed flag makes any later close do
 * nothing.
 */
package unnamed;

import java.io.IOException;
import java.util.zip.Deflater;

import okio.Buffer;
import okio.Segment;
import okio.SegmentPool;
import okio.Timeout;

public final class DeflaterSink implements RawSink {
    public boolean closed;
    public final Deflater deflater;
    public final RealBufferedSink bufferedSink;

    public DeflaterSink(RawSink buffer, Deflater deflater) {
        RealBufferedSink sink = new RealBufferedSink(buffer);
        this.bufferedSink = sink;
        this.deflater = deflater;
    }

    @Override
    public final void close() {
        Deflater deflater = this.deflater;
        if (this.closed) {
            return;
        }
        // Each cleanup step runs even when an earlier one throws. Only the first failure is kept,
        // and it is rethrown after the closed flag is set.
        Throwable deferredException = null;
        try {
            deflater.finish();
            deflate(false);
        } catch (Throwable th) {
            deferredException = th;
        }
        try {
            deflater.end();
        } catch (Throwable th2) {
            if (deferredException == null) {
                deferredException = th2;
            }
        }
        try {
            this.bufferedSink.close();
        } catch (Throwable th3) {
            if (deferredException == null) {
                deferredException = th3;
            }
        }
        this.closed = true;
        if (deferredException != null) {
            throw sneakyThrow(deferredException);
        }
    }

    @Override
    public final void flush() {
        deflate(true);
        this.bufferedSink.flush();
    }

    public final void deflate(boolean syncFlush) {
        RealBufferedSink realBufferedSink = this.bufferedSink;
        Buffer buffer = realBufferedSink.buffer;
        while (true) {
            Segment segment = buffer.writableSegment$okio(1);
            int deflated;
            try {
                if (syncFlush) {
                    int i2 = segment.limit;
                    // Mode 2 is Deflater.SYNC_FLUSH, so pending output is pushed out now. 8192 is
                    // the okio segment size, so the free room runs from limit to the end of the
                    // array.
                    deflated = this.deflater.deflate(segment.data, i2, 8192 - i2, 2);
                } else {
                    int i3 = segment.limit;
                    deflated = this.deflater.deflate(segment.data, i3, 8192 - i3);
                }
            } catch (NullPointerException e) {
                throw sneakyThrow(new IOException("Deflater already closed", e));
            }
            if (deflated > 0) {
                segment.limit += deflated;
                buffer.setSize$okio(buffer.size() + deflated);
                realBufferedSink.emitCompleteSegments();
            } else if (this.deflater.needsInput()) {
                if (segment.pos == segment.limit) {
                    Buffer buffer2 = realBufferedSink.buffer;
                    buffer2.head = segment.pop();
                    SegmentPool.recycle(segment);
                    return;
                }
                return;
            }
        }
    }

    @Override
    public final Timeout timeout() {
        return this.bufferedSink.sink.timeout();
    }

    public final String toString() {
        return "DeflaterSink(" + this.bufferedSink + ")";
    }

    @Override
    public final void write(Buffer source, long byteCount) {
        Preconditions.checkNotNull(source, "source");
        Toaster.checkOffsetAndCount(source.size(), 0L, byteCount);
        while (byteCount > 0) {
            Segment segment = source.head;
            Preconditions.checkNotNull(segment);
            // Each pass takes at most one segment's readable bytes, capped by what is left of
            // byteCount. For example, 10000 bytes over a full 8192-byte head take 8192 and then
            // 1808.
            int toDeflate = (int) Math.min(byteCount, segment.limit - segment.pos);
            this.deflater.setInput(segment.data, segment.pos, toDeflate);
            // Deflating runs before pos is advanced and the segment recycled, because setInput
            // reads the segment's array in place and deflate drains until more input is needed.
            deflate(false);
            source.setSize$okio(source.size() - toDeflate);
            segment.pos += toDeflate;
            if (segment.pos == segment.limit) {
                source.head = segment.pop();
                SegmentPool.recycle(segment);
            }
            byteCount -= toDeflate;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
