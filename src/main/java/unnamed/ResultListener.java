package unnamed;

/** Receives the entry a document-tree chooser step produced. */
public interface ResultListener {
    void onResult(ArchiveEntry2 result);
}
