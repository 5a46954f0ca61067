/*
 * Handles one resolved picker entry. A folder becomes the current directory, its name is appended
 * to the current path, and the picker reloads. A file has its uri string toggled in the shared
 * selection, after which the rows are redrawn and the selection labels recomputed.
 */
package unnamed;

import android.net.Uri;
import android.widget.TextView;
import androidx.documentfile.provider.DocumentFile;
import com.evbevan.mixia.MainActivity;
import java.util.HashSet;

/**
 * An entry resolved in the document-tree picker of files to compress: a file is picked or
 * unpicked (its uri in the selection) and the selection labels follow; a folder is opened.
 */
public final class SelectionListener {
    public final MainActivity activity;
    public final DocumentFile[] currentDirectory;
    public final GeneralDialog[] dialogHolder;
    public final HashSet selectedPaths;
    public final Runnable[] reload;
    public final String[] currentPath;
    public final TextView selectedCount;
    public final TextView selectAllButton;
    public final TextView selectCurrentButton;
    public final FilePickerAdapter[] adapterRef;

    public SelectionListener(MainActivity activity, DocumentFile[] currentDirectory, GeneralDialog[] dialogHolder,
            HashSet selectedPaths, Runnable[] reload, String[] currentPath, TextView selectedCount, TextView selectAllButton,
            TextView selectCurrentButton, FilePickerAdapter[] adapterRef) {
        this.activity = activity;
        this.currentDirectory = currentDirectory;
        this.dialogHolder = dialogHolder;
        this.selectedPaths = selectedPaths;
        this.reload = reload;
        this.currentPath = currentPath;
        this.selectedCount = selectedCount;
        this.selectAllButton = selectAllButton;
        this.selectCurrentButton = selectCurrentButton;
        this.adapterRef = adapterRef;
    }

    public void onResolved(ArchiveEntry2 entry) {
        // An entry without a document is ignored.
        if (entry == null || entry.file == null) {
            return;
        }
        DocumentFile file = entry.file;
        if (file.isDirectory()) {
            this.currentDirectory[0] = file;
            // The path grows by one segment for each folder opened, so opening B inside A gives
            // A's path joined with B.
            this.currentPath[0] = MainActivity.joinPath(this.currentPath[0], file.getName());
            // Without a reload action the current folder still changes, but the list stays as it
            // is.
            if (this.reload[0] != null) {
                this.reload[0].run();
            }
            return;
        }
        Uri uri = file.getUri();
        String key = uri.toString();
        // remove returns false when the key was absent, so the add then picks it; a second tap
        // removes it again.
        if (!this.selectedPaths.remove(key)) {
            this.selectedPaths.add(key);
        }
        FilePickerAdapter adapter = this.adapterRef[0];
        if (adapter != null) {
            // The rows are redrawn so they reflect the changed selection set.
            adapter.notifyDataSetChanged();
        }
        MainActivity.updateDocumentSelection(this.currentDirectory[0], this.currentPath[0], this.selectedCount,
                this.selectAllButton, this.selectCurrentButton, adapter, this.selectedPaths, true);
    }
}
