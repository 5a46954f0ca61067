package unnamed;

/**
 * One zip entry found by a local-header scan: its path, sizes, compression method, general purpose
 * flags and the offset of its local header. Entries that are encrypted (flag bit 0) or use a
 * method other than stored (0) or deflate (8) cannot be streamed directly.
 */
public final class EntryRecord {
    public final String path;
    public final boolean directory;
    public final long size;
    public final long compressedSize;
    public final int method;
    public final int flags;
    public final long headerOffset;
    public final boolean encrypted;
    public final boolean unsupported;

    public EntryRecord(String path, boolean directory, long size, long compressedSize, int method, int flags, long headerOffset) {
        this.path = path;
        this.directory = directory;
        this.size = size;
        this.compressedSize = compressedSize;
        this.method = method;
        this.flags = flags;
        this.headerOffset = headerOffset;
        this.encrypted = (flags & 1) != 0;
        this.unsupported = method != 0 && method != 8 && method != 99;
    }
}
