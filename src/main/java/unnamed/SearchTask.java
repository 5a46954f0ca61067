package unnamed;

import android.widget.EditText;
import androidx.documentfile.provider.DocumentFile;
import com.evbevan.mixia.MainActivity;
import java.util.List;

/**
 * Receives the lookup of a path typed into a document-tree picker: a folder that was found
 * becomes the current folder (the search is cleared and the list reloads); otherwise the user is
 * told the path was not found.
 */
public final class SearchTask implements ResultCallback2 {
    public final MainActivity activity;
    public final DocumentFile[] currentDirectory;
    public final String[] currentPath;
    public final String typedPath;
    public final String[] searchQuery;
    public final EditText searchInput;
    public final Runnable reload;

    public SearchTask(MainActivity activity, DocumentFile[] currentDirectory, String[] currentPath, String typedPath,
            String[] searchQuery, EditText searchInput, Runnable reload) {
        this.activity = activity;
        this.currentDirectory = currentDirectory;
        this.currentPath = currentPath;
        this.typedPath = typedPath;
        this.searchQuery = searchQuery;
        this.searchInput = searchInput;
        this.reload = reload;
    }

    @Override
    public void onResult(LoadResult2 result) {
        DocumentFile folder = null;
        if (result != null && result.isSuccess()) {
            Object value = result.value;
            if (value instanceof DocumentFile) {
                folder = (DocumentFile) value;
            } else if (value instanceof FileListResult) {
                folder = matchingFolder(((FileListResult) value).files, this.typedPath);
            }
        }
        if (folder == null || !folder.isDirectory()) {
            Toaster.show(0, this.activity, "路径不存在或无法访问");
            if (this.reload != null) {
                this.reload.run();
            }
            return;
        }
        this.currentDirectory[0] = folder;
        this.currentPath[0] = Preconditions.normalizePath(this.typedPath);
        this.searchQuery[0] = "";
        this.searchInput.setText("");
        if (this.reload != null) {
            this.reload.run();
        }
    }

    /** The folder among the found documents whose name is the typed path's last segment. */
    private static DocumentFile matchingFolder(List found, String typedPath) {
        String path = Preconditions.normalizePath(typedPath);
        int slash = path.lastIndexOf('/');
        String name = slash >= 0 ? path.substring(slash + 1) : path;
        for (Object item : found) {
            if (item instanceof DocumentFile) {
                DocumentFile doc = (DocumentFile) item;
                if (doc.isDirectory() && name.equalsIgnoreCase(doc.getName())) {
                    return doc;
                }
            }
        }
        return null;
    }
}
