package unnamed;

/** Receives the document entry the user chose in a document-tree picker list. */
public interface DialogResultListener {
    void onResult(ArchiveEntry2 result);
}
