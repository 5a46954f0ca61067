package unnamed;

/**
 * A pair tagged by kind. Kind 3 is an icon source: the local file to read the icon from and the
 * temporary folder to delete afterwards (or null). Kind 7 is a zip listing: the entry names in
 * order and the EntryRecord map keyed by normalized path.
 */
public final class IconSource {
    public final int kind;
    public final Object file;
    public final Object tempDir;
    public final Object entries;
    public final Object recordsByPath;

    public IconSource(Object first, int kind, Object second) {
        this.kind = kind;
        boolean listing = kind == 7;
        this.file = listing ? null : first;
        this.tempDir = listing ? null : second;
        this.entries = listing ? first : null;
        this.recordsByPath = listing ? second : null;
    }
}
