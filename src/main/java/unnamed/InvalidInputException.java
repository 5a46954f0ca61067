/*
 * Archive exception raised with a message for rejected input.
 */
package unnamed;

public final class InvalidInputException extends ArchiveException {
    private static final long serialVersionUID = 3;

    public InvalidInputException(String str) {
        super(str);
    }
}
