package unnamed;

import java.io.IOException;

/**
 * State of the LZMA range encoder (XZ for Java's rangecoder.RangeEncoder) and the byte output a
 * subclass gives it.
 */
public abstract class RangeEncoderBase {
    public long low;
    public int range;
    public byte cache;
    public long cacheSize;

    public abstract void writeByte(int b) throws IOException;
}
