/*
 * Declares a buffered reader over okio types that joins the ByteSource contract with NIO's
 * ReadableByteChannel, so one object can be read as numbers, strings, lines, byte strings or raw
 * arrays. Several reads declare EOFException for a source that ends early. buffer() exposes the
 * backing okio Buffer, and peek() returns a separate BufferedSource.
 */
package unnamed;

import java.io.EOFException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface BufferedByteSource
extends ByteSource, ReadableByteChannel {
    public void readFully(okio.Buffer sink, long byteCount) throws EOFException;

    public long readHexLong() throws EOFException;

    public String readString(Charset charset);

    public InputStream inputStream();

    public okio.Buffer buffer();

    public okio.ByteString readByteString() throws EOFException;

    public okio.ByteString readByteString(long byteCount) throws EOFException;

    /**
     * request reports availability as a boolean result, while require returns nothing.
     */
    public boolean request(long byteCount);

    public long readAll(okio.Buffer sink);

    public String readLine() throws EOFException;

    public byte[] readByteArray();

    public boolean exhausted();

    public int select(okio.Options options);

    public okio.BufferedSource peek();

    public boolean rangeEquals(long offset, okio.ByteString bytes);

    public byte readByte();

    public void readFully(byte[] sink) throws EOFException;

    public int readInt();

    public long readLong() throws EOFException;

    public short readShort() throws EOFException;

    public void skip(long byteCount) throws EOFException;

    public long readDecimalLong() throws EOFException;

    public String readString(long byteCount) throws EOFException;

    public void require(long byteCount);
}
