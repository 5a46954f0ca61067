package unnamed;

/** One row of a document-folder query: display name, folder flag, size and modification time. */
public final class DocumentEntry {
    public final String displayName;
    public final boolean directory;
    public final long size;
    public final long lastModified;

    public DocumentEntry(String displayName, boolean directory, long size, long lastModified) {
        this.displayName = displayName;
        this.directory = directory;
        this.size = size;
        this.lastModified = lastModified;
    }
}
