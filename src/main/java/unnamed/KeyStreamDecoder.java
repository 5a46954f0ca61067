package unnamed;

public final class KeyStreamDecoder {
    public final byte[] window = new byte[256];
    public int position = 0;
    public final int keyLength;

    public KeyStreamDecoder(int keyLength) {
        if (keyLength < 1 || keyLength > 256) throw new IllegalArgumentException();
        this.keyLength = keyLength;
    }

    // Each output byte is the input byte minus the input byte seen keyLength steps earlier,
    // kept in a 256-byte ring buffer that is walked backwards.
    public void decode(byte[] input, int source, byte[] output, int length) {
        for (int i = 0; i < length; i++) {
            int times = position + keyLength & 0xFF;
            // Reads before writing, so with keyLength 256, which maps to the same slot, the old
            // byte is still seen.
            byte tmp = window[times];
            window[position & 0xFF] = input[source + i];
            // Position goes negative, but the 0xFF mask still yields 0 to 255; for example, -1
            // maps to 255.
            position -= 1;
            output[i] = (byte) (input[source + i] - tmp);
        }
    }
}
