package unnamed;

/**
 * The loaded contents of a previewed archive: the entry list as read, the per-directory index
 * built from it (root, a PreviewState of kind 3 holding directoryChildren/entriesByDir) and the
 * directory and file counts shown in the preview summary.
 */
public final class ArchiveListing {
    /** The entries as the reader returned them (a List of ArchiveEntry). */
    public Object entries;
    /** The directory index; null until populatePreview has built it. */
    public PreviewState root;
    public int directoryCount;
    public int fileCount;

    public ArchiveListing() {
    }
}
