/*
 * Splits written bytes into chunks of at most 65536 bytes on top of an XZ FinishableOutputStream.
 * write fills a buffer and sends it out through writeChunk each time it is full. flush and
 * finishStream send any partial buffer, and finishStream then writes a single 0 byte to end the
 * stream. The first IOException is kept in writeError and rethrown by later calls, and once
 * finished is set, write and flush fail with ArchiveException. close finishes if needed, then
 * closes and drops the wrapped stream.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public final class ChunkedOutputStream extends org.tukaani.xz.FinishableOutputStream {
    public final byte[] buffer;
    public int chunkLength;
    public final CalendarItemStyle config;
    public final DataOutputStream dataOut;
    public boolean finished;
    public boolean firstChunk;
    public org.tukaani.xz.FinishableOutputStream out;
    public final byte[] singleByte;
    /**
     * First I/O failure. Once set, write, flush and finishStream rethrow it instead of writing,
     * and close rethrows it at its end.
     */
    public IOException writeError;

    public ChunkedOutputStream(org.tukaani.xz.FinishableOutputStream out, CalendarItemStyle config) {
        this.chunkLength = 0;
        this.firstChunk = true;
        this.finished = false;
        this.writeError = null;
        this.singleByte = new byte[1];
        // getClass serves only as a null check: a null stream fails here with NullPointerException
        // before any field depends on it. The config check below works the same way.
        out.getClass();
        this.out = out;
        this.dataOut = new DataOutputStream(out);
        this.config = config;
        config.getClass();
        // Sized 65536 so that a full chunk's length minus one, 65535, still fits the two-byte
        // length field.
        this.buffer = new byte[65536];
    }

    public final void finishStream() {
        try {
            IOException error = this.writeError;
            if (error != null) {
                throw error;
            }
            if (this.finished) {
                throw new ArchiveException("Stream finished or closed");
            }
            try {
                if (this.chunkLength > 0) {
                    writeChunk();
                }
                // A 0 byte after the last chunk ends the stream. finished is set only after that
                // byte is written, so a failed write leaves finished false and records the error
                // instead.
                this.out.write(0);
                this.finished = true;
                this.config.getClass();
            } catch (IOException e) {
                this.writeError = e;
                throw e;
            }
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the stored IOException or ArchiveException unchanged, even
            // though the method declares no checked exception.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void close() {
        try {
            if (this.out != null) {
                if (!this.finished) {
                    try {
                        // finishStream throws IOException without declaring it
                        if (false) {
                            throw (IOException) null;
                        }
                        // Any failure here is already stored in writeError by finishStream. It is
                        // swallowed so that the wrapped stream still gets closed, and it is
                        // rethrown at the end of close.
                        finishStream();
                    } catch (IOException ignored) {
                    }
                }
                try {
                    this.out.close();
                } catch (IOException closeError) {
                    // A close failure is recorded only when no earlier error exists, so the first
                    // failure is the one that is reported.
                    if (this.writeError == null) {
                        this.writeError = closeError;
                    }
                }
                // With out null, a second close skips finishing and closing but still rethrows any
                // stored error.
                this.out = null;
            }
            IOException error = this.writeError;
            if (error != null) {
                throw error;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void flush() {
        try {
            IOException error = this.writeError;
            if (error != null) {
                throw error;
            }
            if (this.finished) {
                throw new ArchiveException("Stream finished or closed");
            }
            try {
                if (this.chunkLength > 0) {
                    writeChunk();
                }
                this.out.flush();
            } catch (IOException e) {
                this.writeError = e;
                throw e;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void finish() {
        try {
            if (!this.finished) {
                finishStream();
                try {
                    // finish throws IOException without declaring it
                    if (false) {
                        throw (IOException) null;
                    }
                    // The wrapped stream is finished only after the end marker has been written,
                    // and a failure here becomes the stored error. If finished is already true,
                    // finish does nothing at all, not even for the wrapped stream.
                    this.out.finish();
                } catch (IOException e) {
                    this.writeError = e;
                    throw e;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void writeChunk() throws IOException {
        // Control byte 1 marks the first chunk and 2 marks every later one. The length goes out as
        // chunkLength - 1 in two big-endian bytes, so a full chunk is stored as 65535. Callers
        // call this only when chunkLength is above 0 or the buffer is full, so no empty chunk is
        // ever written.
        this.dataOut.writeByte(this.firstChunk ? 1 : 2);
        this.dataOut.writeShort(this.chunkLength - 1);
        this.dataOut.write(this.buffer, 0, this.chunkLength);
        this.chunkLength = 0;
        this.firstChunk = false;
    }

    @Override
    public final void write(int singleByte) {
        // One byte array is reused for every single-byte write instead of allocating one per call.
        byte[] bytes = this.singleByte;
        bytes[0] = (byte) singleByte;
        write(bytes, 0, 1);
    }

    @Override
    public final void write(byte[] bs, int off, int len) {
        try {
            // The off + len < 0 test catches int overflow when both values are large.
            if (off < 0 || len < 0 || off + len < 0 || off + len > bs.length) {
                throw new IndexOutOfBoundsException();
            }
            IOException error = this.writeError;
            if (error != null) {
                throw error;
            }
            if (this.finished) {
                throw new ArchiveException("Stream finished or closed");
            }
            while (len > 0) {
                try {
                    // Copies as much as fits in the space left in the buffer. Example: with 65000
                    // bytes buffered and len 1000, 536 bytes fill the buffer, it goes out as a
                    // chunk, and the next pass buffers the remaining 464.
                    int count = Math.min(65536 - this.chunkLength, len);
                    System.arraycopy(bs, off, this.buffer, this.chunkLength, count);
                    off += count;
                    len -= count;
                    int i = this.chunkLength + count;
                    this.chunkLength = i;
                    if (i == 65536) {
                        writeChunk();
                    }
                } catch (IOException e) {
                    this.writeError = e;
                    throw e;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
