package unnamed;

/**
 * An immutable sequence of bytes (copy of okio's ByteString, reduced to what the decoders here
 * use); utf8 caches the text form when the bytes were made from a string.
 */
public class ByteString {
    public static final ByteString EMPTY = new ByteString(new byte[0]);

    public final byte[] data;
    public String utf8;

    public ByteString(byte[] data) {
        this.data = data;
    }
}
