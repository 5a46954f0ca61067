package unnamed;

import androidx.documentfile.provider.DocumentFile;

/** Told when a folder row of the document-tree picker is picked. */
public interface DocumentPickListener {
    void onPicked(DocumentFile document);
}
