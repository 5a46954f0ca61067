package unnamed;

import android.content.Context;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.util.ArrayList;

/**
 * A file or folder of a storage-access-framework document tree (a thin holder around androidx
 * DocumentFile that keeps the context, so children and new files stay usable on their own).
 */
public final class TreeDocument {
    public final Context context;
    public final DocumentFile document;
    public final Uri uri;

    public TreeDocument(Context context, DocumentFile document) {
        this.context = context;
        this.document = document;
        this.uri = document != null ? document.getUri() : null;
    }

    /** Opens the tree the user granted; throws IllegalArgumentException for a non-tree uri. */
    public static TreeDocument fromTreeUri(Context context, Uri treeUri) {
        DocumentFile document = DocumentFile.fromTreeUri(context, treeUri);
        if (document == null) {
            throw new IllegalArgumentException("无法访问目录: " + treeUri);
        }
        return new TreeDocument(context, document);
    }

    public Uri getUri() {
        return uri;
    }

    public String getName() {
        return document.getName();
    }

    public boolean exists() {
        return document.exists();
    }

    public boolean isDirectory() {
        return document.isDirectory();
    }

    public boolean isFile() {
        return document.isFile();
    }

    public long length() {
        return document.length();
    }

    public long lastModified() {
        return document.lastModified();
    }

    public boolean delete() {
        return document.delete();
    }

    public TreeDocument findFile(String displayName) {
        DocumentFile found = document.findFile(displayName);
        return found != null ? new TreeDocument(context, found) : null;
    }

    public TreeDocument createDirectory(String displayName) {
        DocumentFile created = document.createDirectory(displayName);
        return created != null ? new TreeDocument(context, created) : null;
    }

    /** Creates a plain binary file, so the provider adds no extension of its own. */
    public TreeDocument createFile(String displayName) {
        return createFile("application/octet-stream", displayName);
    }

    public TreeDocument createFile(String mimeType, String displayName) {
        DocumentFile created = document.createFile(mimeType, displayName);
        return created != null ? new TreeDocument(context, created) : null;
    }

    public TreeDocument[] listFiles() {
        DocumentFile[] children = document.listFiles();
        ArrayList<TreeDocument> list = new ArrayList<>(children.length);
        for (DocumentFile child : children) {
            if (child != null) {
                list.add(new TreeDocument(context, child));
            }
        }
        return list.toArray(new TreeDocument[0]);
    }
}
