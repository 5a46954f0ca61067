package unnamed;

import androidx.documentfile.provider.DocumentFile;

/** Display paths of document-tree folders. */
public final class SafPaths {
    private SafPaths() {
    }

    /** The display path of a child folder: the parent's path, "/", the child's name. */
    public static String childPath(DocumentFile child, String parentPath) {
        String name = child != null ? child.getName() : null;
        if (name == null || name.isEmpty()) {
            return parentPath;
        }
        if (parentPath == null || parentPath.isEmpty()) {
            return name;
        }
        return parentPath.endsWith("/") ? parentPath + name : parentPath + "/" + name;
    }
}
