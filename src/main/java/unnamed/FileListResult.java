package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Result of a picker listing or search: the entries found and whether the search stopped early. */
public final class FileListResult {
    public final ArrayList files;
    public final boolean truncated;

    public FileListResult(List files, boolean truncated) {
        this.files = files != null ? new ArrayList(files) : new ArrayList();
        this.truncated = truncated;
    }

    public ArrayList getFiles() {
        return files;
    }

    public ArrayList getEntries() {
        return files;
    }
}
