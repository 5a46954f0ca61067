package unnamed;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;

import okio.Buffer;
import okio.ByteString;
import okio.Timeout;

/**
 * A sink that keeps a buffer (okio's BufferedSink), also usable as a NIO WritableByteChannel. The
 * write methods return this sink so calls can be chained.
 */
public interface BufferedOutput extends RawSink, WritableByteChannel {
    Buffer buffer();

    BufferedOutput writeDecimalLong(long value);

    BufferedOutput writeSequence(ByteString byteString);

    BufferedOutput writeHexLong(long value);

    BufferedOutput emit();

    long writeAll(ByteSource source);

    BufferedOutput emitCompleteSegments();

    @Override
    int write(ByteBuffer source) throws IOException;

    BufferedOutput write(byte[] source);

    BufferedOutput writeByte(int value);

    BufferedOutput writeInt(int value);

    BufferedOutput writeShort(int value);

    BufferedOutput writeRange(int offset, int byteCount, byte[] source);

    BufferedOutput writeString(String string);

    @Override
    void close();

    Timeout timeout();
}
