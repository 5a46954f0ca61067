/*
 * IOException with a fixed message for unexpectedly reaching the end of a file.
 */
package unnamed;

import java.io.IOException;

public final class EndOfFileException extends IOException {
    private static final long serialVersionUID = 1;
    
    public EndOfFileException() {
        super("Unexpectedly reached end of a file");
    }
}
