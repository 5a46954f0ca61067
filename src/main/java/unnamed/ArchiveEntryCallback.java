package unnamed;

/** Receives the outcome of a picked archive entry. */
public interface ArchiveEntryCallback {
    void onResult(ArchiveEntry2 entry);
}
