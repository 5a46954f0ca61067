package unnamed;

import java.io.IOException;

/**
 * I/O exception for archive-related errors.
 */
public class ArchiveException extends IOException {
    /**
     * Fixed so that serialized instances stay readable while the class's serialized form is
     * unchanged.
     */
    private static final long serialVersionUID = 3L;

    /**
     * Constructs a new archive exception.
     */
    public ArchiveException() {
    }

    /**
     * Constructs a new archive exception with a detailed message.
     * @param message the detail message
     */
    public ArchiveException(final String message) {
        super(message);
    }
}
