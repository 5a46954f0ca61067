package unnamed;

import androidx.documentfile.provider.DocumentFile;

/**
 * One document of a SAF folder listing, as the document pickers show and hand it on. The other
 * field names (document, source, isDir, isFolder, ...) carry the same values under the names the
 * listeners read; they are final, so they never disagree. label, displayName, customName and text
 * are null unless a caller supplies a name of its own, and every reader falls back on name.
 */
public final class ArchiveEntry2 {
    public final DocumentFile file;
    public final DocumentFile document;
    public final DocumentFile source;
    /** The folder holding file, when known. */
    public final DocumentFile parent;
    /** The document the listing started from, when it is not parent. */
    public final DocumentFile rootSource;
    public final String name;
    /** Path relative to the listing root, "/"-separated; the selection key of the pickers. */
    public final String path;
    public final String pathHint;
    public final String label;
    public final String displayName;
    public final String customName;
    public final String text;
    public final boolean directory;
    public final boolean isDir;
    public final boolean isFolder;
    public final long size;
    public final long lastModified;
    /** A dot file, which the picker does not offer. */
    public final boolean hidden;
    /** A delivered entry is always a valid choice. */
    public final boolean success = true;
    public final boolean accepted = true;

    public ArchiveEntry2(DocumentFile file) {
        this(file, null, null, null);
    }

    public ArchiveEntry2(DocumentFile file, DocumentFile parent, String parentPath, String label) {
        this.file = file;
        this.document = file;
        this.source = file;
        this.parent = parent;
        this.rootSource = null;
        String n = file == null ? null : file.getName();
        this.name = n == null ? "" : n;
        this.path = parentPath == null || parentPath.isEmpty() ? this.name : parentPath + "/" + this.name;
        this.pathHint = this.path;
        this.label = label;
        this.displayName = label;
        this.customName = label;
        this.text = label;
        boolean dir = file != null && file.isDirectory();
        this.directory = dir;
        this.isDir = dir;
        this.isFolder = dir;
        this.size = file == null || dir ? 0L : Math.max(0L, file.length());
        this.lastModified = file == null ? 0L : file.lastModified();
        this.hidden = this.name.startsWith(".");
    }

    /** The folder part of path ("" at the listing root). */
    public final String parentPath() {
        int idx = this.path.lastIndexOf('/');
        return idx <= 0 ? "" : this.path.substring(0, idx);
    }

    /** Where the entry lies, for display: its folder path, "" at the root. */
    public final String getLocation() {
        return parentPath();
    }
}
