package unnamed;

import androidx.documentfile.provider.DocumentFile;

/** A document-tree folder with the display path it is shown under (history, recents, results). */
public final class FolderHistoryEntry {
    public final DocumentFile source;
    public final String label;

    public FolderHistoryEntry(DocumentFile source, String label) {
        this.source = source;
        this.label = label;
    }
}
