package unnamed;

import android.net.Uri;
import android.provider.DocumentsContract;

/** Readable paths for document-tree URIs ("内部存储/Download/Out"). */
public final class DocumentPaths {
    private DocumentPaths() {
    }

    public static String toDisplayPath(Uri treeUri) {
        try {
            // A tree URI names its root; a document inside a tree is named by its own id.
            String documentId = DocumentsContract.isTreeUri(treeUri)
                    && !"document".equals(treeUri.getPathSegments().size() >= 3 ? treeUri.getPathSegments().get(2) : null)
                    ? DocumentsContract.getTreeDocumentId(treeUri)
                    : DocumentsContract.getDocumentId(treeUri);
            if (documentId != null) {
                return StorageSettings.toDisplayPath(documentId);
            }
        } catch (Exception ignored) {
            // Not a document URI: fall back to its last segment.
        }
        String last = treeUri == null ? null : treeUri.getLastPathSegment();
        return last == null || last.trim().isEmpty() ? "系统目录" : last;
    }
}
