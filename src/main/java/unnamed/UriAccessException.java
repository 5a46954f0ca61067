package unnamed;

import android.net.Uri;

/**
 * A content URI could not be opened: the provider returned nothing, refused access or is gone.
 */
public class UriAccessException extends Exception {
    public final Uri uri;

    public UriAccessException(Uri uri, String operation, Throwable cause) {
        super(operation + " failed for " + uri + (cause != null && cause.getMessage() != null ? ": " + cause.getMessage() : ""), cause);
        this.uri = uri;
    }
}
