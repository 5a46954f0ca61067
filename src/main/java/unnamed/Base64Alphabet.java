package unnamed;

/** The standard Base64 alphabet (RFC 4648): index 0..63 to its character. */
public final class Base64Alphabet {
    public static final byte[] table =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes(java.nio.charset.StandardCharsets.US_ASCII);

    private Base64Alphabet() {
    }
}
