package unnamed;

/**
 * One entry of an archive being previewed: its path inside the archive ("/"-separated, folders end
 * in "/"), whether it is a folder, its uncompressed size, its modification time (0 when unknown)
 * and whether it is encrypted (filled in by the reader once known).
 */
public final class ArchiveEntry {
    public final String path;
    public final boolean directory;
    public final boolean isFolder;
    public final long size;
    public final long modifiedTime;
    public boolean encrypted;

    public ArchiveEntry(String path, boolean directory, long size, long modifiedTime) {
        this.path = path;
        this.directory = directory;
        this.isFolder = directory;
        this.size = size;
        this.modifiedTime = modifiedTime;
    }
}
