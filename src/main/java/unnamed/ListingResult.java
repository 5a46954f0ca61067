package unnamed;

import java.util.List;

/**
 * Result of listing a folder (SafeFileLister): the entries found (Files, folders only unless files
 * were asked for) and a status: 1 listed, 2 access refused, 3 failed, with the failure message.
 */
public final class ListingResult {
    public final List entries;
    /** The same list, under the name the folder pickers read it by. */
    public final List folders;
    public final List files;
    public final int status;
    public final String message;

    public ListingResult(List entries, int status, String message) {
        this.entries = entries;
        this.folders = entries;
        this.files = entries;
        this.status = status;
        this.message = message;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public boolean isForbidden() {
        return status == 2;
    }
}
