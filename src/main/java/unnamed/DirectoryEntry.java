package unnamed;

/** A folder created in a document tree, with its path relative to the extraction root. */
public final class DirectoryEntry {
    public final TreeDocument dir;
    public final String path;

    public DirectoryEntry(TreeDocument dir, String path) {
        this.dir = dir;
        this.path = path;
    }
}
