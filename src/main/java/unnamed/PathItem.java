package unnamed;

import androidx.documentfile.provider.DocumentFile;

/**
 * A folder a document-tree picker has been in: its document and the path shown for it. The
 * pickers push one on their back stack each time they go into a folder.
 */
public final class PathItem {
    public final DocumentFile file;
    public final String path;

    public PathItem(DocumentFile file, String path) {
        this.file = file;
        this.path = path;
    }
}
