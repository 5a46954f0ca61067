/*
 * Unchecked exception with the four standard RuntimeException constructors, each passing its
 * message and cause straight to the superclass.
 */
package unnamed;

public final class UnpackRuntimeException extends RuntimeException {
    public UnpackRuntimeException() {
    }

    public UnpackRuntimeException(String message) {
        super(message);
    }

    public UnpackRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnpackRuntimeException(Throwable cause) {
        super(cause);
    }
}
