package unnamed;

/**
 * The XZ CRC64 check (XZ for Java's check.CRC64, ECMA-182 polynomial, reflected). Check.create
 * sets crc to -1 before the first update.
 */
public final class CRC64Check extends Check {
    private static final long[] TABLE = new long[256];

    static {
        for (int b = 0; b < 256; b++) {
            long r = b;
            for (int i = 0; i < 8; i++) {
                r = (r & 1) == 1 ? (r >>> 1) ^ 0xC96C5795D7870F42L : r >>> 1;
            }
            TABLE[b] = r;
        }
    }

    public long crc;

    @Override
    public byte[] finish() {
        // The value is the inverted register, little-endian; the register starts over.
        long value = ~this.crc;
        this.crc = -1L;
        byte[] out = new byte[8];
        for (int i = 0; i < 8; i++) {
            out[i] = (byte) (value >>> (i * 8));
        }
        return out;
    }

    @Override
    public void update(byte[] buf, int off, int len) {
        for (int i = off; i < off + len; i++) {
            this.crc = TABLE[(buf[i] ^ (int) this.crc) & 0xFF] ^ (this.crc >>> 8);
        }
    }
}
