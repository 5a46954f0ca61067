/*
 * Buffers writes in an okio.Buffer in front of a RawSink. Each write method appends to the buffer
 * and then calls emitCompleteSegments, which passes only full segments downstream and keeps the
 * partial tail buffered. emit pushes every buffered byte, flush does that and then flushes the
 * sink, and close writes what remains, closes the sink and rethrows the first failure. The closed
 * flag is checked by every write, emit and flush, which throw IllegalStateException once it is
 * set. writeAll does not check the flag itself but fails through its emitCompleteSegments call.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class RealBufferedSink implements BufferedOutput {
    /**
     * Set only by close. Once it is true, writes, emit and flush throw, and later close calls do
     * nothing.
     */
    public boolean closed;
    public final RawSink sink;
    /**
     * Owned by this sink and exposed through buffer(). Bytes put into it directly reach the sink
     * only at the next emit, flush, close or segment emission.
     */
    public final okio.Buffer buffer;

    public RealBufferedSink(RawSink sink) {
        Preconditions.checkNotNullParameter(sink, "sink");
        this.sink = sink;
        this.buffer = new okio.Buffer();
    }

    @Override
    public final okio.Buffer buffer() {
        return this.buffer;
    }

    @Override
    public final BufferedOutput writeDecimalLong(long value) {
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            // Appends the ASCII decimal digits, with a leading minus sign for negative values.
            this.buffer.writeDecimalLong(value);
            // Only full segments go out here, so a run of small writes is gathered into the buffer
            // and does not reach the sink one call at a time.
            return this.emitCompleteSegments();
        }
    }

    @Override
    public final BufferedOutput writeSequence(okio.ByteString byteString) {
        Preconditions.checkNotNullParameter(byteString, "byteString");
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            this.buffer.write(byteString);
            return this.emitCompleteSegments();
        }
    }

    @Override
    public final void close() {
        if (!this.closed) {
            // Both steps run even if the first one fails, so the sink is closed even when the
            // final write throws. A write failure takes precedence over a close failure.
            Throwable thrownException = null;
            try {
                if (this.buffer.size() > 0L) {
                    RawSink target = this.sink;
                    target.write(this.buffer, this.buffer.size());
                }
            } catch (Throwable writeError) {
                thrownException = writeError;
            }

            try {
                this.sink.close();
            } catch (Throwable closeError) {
                if (thrownException == null) {
                    thrownException = closeError;
                }
            }

            // The sink is marked closed before any failure is rethrown, so a failed close is not
            // retried by a later call.
            this.closed = true;
            Throwable thrownException1 = thrownException;
            if (thrownException1 != null) {
                // sneakyThrow never returns; the throw keyword here only satisfies the compiler's
                // flow analysis.
                throw sneakyThrow(thrownException1);
            }
        }

    }

    @Override
    public final BufferedOutput writeHexLong(long value) {
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            // Writes the unsigned lowercase hex form, so -1 becomes ffffffffffffffff.
            this.buffer.writeHexadecimalUnsignedLong(value);
            return this.emitCompleteSegments();
        }
    }

    @Override
    public final void flush() {
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            // Buffered bytes must reach the sink before sink.flush, or the flush would miss them.
            if (this.buffer.size() > 0L) {
                RawSink target = this.sink;
                target.write(this.buffer, this.buffer.size());
            }

            this.sink.flush();
        }
    }

    @Override
    public final BufferedOutput emit() {
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            // Unlike emitCompleteSegments, this writes every buffered byte, including a partial
            // segment, but it does not flush the sink.
            long byteCount = this.buffer.size();
            if (byteCount > 0L) {
                RawSink target = this.sink;
                target.write(this.buffer, byteCount);
            }

            return this;
        }
    }

    @Override
    public final boolean isOpen() {
        return !this.closed;
    }

    @Override
    public final long writeAll(ByteSource source) {
        long totalBytesRead = 0L;

        while (true) {
            // Reads up to 8192 bytes per pass straight into the buffer. A result of -1 marks the
            // end of the source, and the running total is returned, which is 0 for an empty
            // source.
            long bytesRead = source.read(this.buffer, 8192L);
            if (bytesRead == -1L) {
                return totalBytesRead;
            }

            totalBytesRead += bytesRead;
            // Emitting after each read keeps the buffer from growing with the whole source. Bytes
            // in the last partial segment stay buffered until emit, flush or close.
            this.emitCompleteSegments();
        }
    }

    @Override
    public final BufferedOutput emitCompleteSegments() {
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            // Counts bytes in full segments only. With 8192-byte segments and 10000 bytes buffered
            // it returns 8192, and 1808 bytes stay in the buffer.
            long remainingBytes = this.buffer.completeSegmentByteCount();
            if (remainingBytes > 0L) {
                RawSink target = this.sink;
                target.write(this.buffer, remainingBytes);
            }

            return this;
        }
    }

    @Override
    public final okio.Timeout timeout() {
        // No timeout of its own is kept; the wrapped sink's timeout is returned.
        return this.sink.timeout();
    }

    @Override
    public final String toString() {
        return "buffer(" + sink + ")";
    }

    @Override
    public final int write(ByteBuffer source) throws java.io.IOException {
        Preconditions.checkNotNullParameter(source, "source");
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            // The result is the number of bytes taken from the ByteBuffer, which advances that
            // buffer's position.
            int result = this.buffer.write(source);
            this.emitCompleteSegments();
            return result;
        }
    }

    @Override
    public final void write(okio.Buffer source, long byteCount) {
        Preconditions.checkNotNullParameter(source, "source");
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            // Moves byteCount bytes out of source into this buffer, so source shrinks by that
            // amount.
            this.buffer.write(source, byteCount);
            this.emitCompleteSegments();
        }
    }

    @Override
    public final BufferedOutput write(byte[] source) {
        Preconditions.checkNotNullParameter(source, "source");
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            this.buffer.write(source);
            return this.emitCompleteSegments();
        }
    }

    @Override
    public final BufferedOutput writeByte(int value) {
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            this.buffer.writeByte(value);
            return this.emitCompleteSegments();
        }
    }

    @Override
    public final BufferedOutput writeInt(int value) {
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            this.buffer.writeInt(value);
            return this.emitCompleteSegments();
        }
    }

    @Override
    public final BufferedOutput writeShort(int value) {
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            this.buffer.writeShort(value);
            return this.emitCompleteSegments();
        }
    }

    @Override
    public final BufferedOutput writeRange(int offset, int byteCount, byte[] source) {
        Preconditions.checkNotNullParameter(source, "source");
        if (closed) {
            throw new IllegalStateException("closed");
        } else {
            // Arguments are reordered here: this method takes offset and byteCount before the
            // array, while the buffer call takes the array first.
            buffer.write(source, offset, byteCount);
            return this.emitCompleteSegments();
        }
    }

    @Override
    public final BufferedOutput writeString(String string) {
        Preconditions.checkNotNullParameter(string, "string");
        if (this.closed) {
            throw new IllegalStateException("closed");
        } else {
            // Encodes as UTF-8, so one char can take up to three bytes, and a surrogate pair takes
            // four.
            this.buffer.writeUtf8(string);
            return this.emitCompleteSegments();
        }
    }

    // rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates without
        // being wrapped.
        throw (T) thrown;
    }
}
