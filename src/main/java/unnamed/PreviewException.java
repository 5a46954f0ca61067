package unnamed;

/** A preview that cannot start, with a message for the user (e.g. too little free space). */
public class PreviewException extends RuntimeException {
    public PreviewException(String message) {
        super(message);
    }

    public PreviewException(String message, Throwable cause) {
        super(message, cause);
    }
}
