package unnamed;

/**
 * The message carries the rejected compression method number i.
 */
public final class UnsupportedZipCompressionException extends Exception {
    public UnsupportedZipCompressionException(int i) {
        super(StringUtils.concat(i, "Unsupported ZIP compression method: "));
    }
}
