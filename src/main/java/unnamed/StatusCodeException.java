/*
 * IOException whose message ends with a status code; for example "Timeout" with 404 gives
 * "Timeout, status code: 404".
 */
package unnamed;

import java.io.IOException;

public final class StatusCodeException extends IOException {
    private static final long serialVersionUID = 1;

    public StatusCodeException(String str, int i, IOException iOException) {
        super(str + ", status code: " + i, iOException);
    }
}
