package unnamed;

/**
 * Thrown when the user cancelled the running operation. Unchecked, so it passes through callbacks
 * and is told apart from real failures by its type.
 */
public class CancelException extends RuntimeException {

    public CancelException() {
        super("任务已取消");
    }

    public CancelException(String message) {
        super(message);
    }
}
