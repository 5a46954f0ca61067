package unnamed;

/**
 * The message carries the rejected compression method number.
 */
public final class UnsupportedZipCompressionException extends Exception {
    public UnsupportedZipCompressionException(int method) {
        super(StringUtils.concat(method, "Unsupported ZIP compression method: "));
    }
}
