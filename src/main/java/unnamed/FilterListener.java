/*
 * Reads its shared state through one-element arrays (adapter, current folder, current path), so
 * whoever holds the same arrays can swap their contents later and each run sees the values current
 * at that moment. The refresh itself is handed to MainActivity.updateDocumentSelection, together
 * with the count view, both buttons and the selected-path set.
 */
package unnamed;

import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.evbevan.mixia.MainActivity;

import java.util.HashSet;

/**
 * Runs when the selection of the document-tree picker changed: refreshes the selected count and
 * the "select all" / "select current" buttons for the folder shown.
 */
public final class FilterListener implements Runnable {
    public final int mode;
    public final TextView countView;
    public final TextView selectAllButton;
    public final TextView selectCurrentButton;
    public final MainActivity activity;
    public final HashSet selectedPaths;
    public final FilePickerAdapter[] adapterRef;
    public final DocumentFile[] currentDirectory;
    public final String[] currentPath;

    public FilterListener(int mode, TextView countView, TextView selectAllButton, TextView selectCurrentButton,
                          MainActivity activity, HashSet selectedPaths, FilePickerAdapter[] adapterRef,
                          DocumentFile[] currentDirectory, String[] currentPath) {
        this.mode = mode;
        this.countView = countView;
        this.selectAllButton = selectAllButton;
        this.selectCurrentButton = selectCurrentButton;
        this.activity = activity;
        this.selectedPaths = selectedPaths;
        this.adapterRef = adapterRef;
        this.currentDirectory = currentDirectory;
        this.currentPath = currentPath;
    }

    @Override
    public final void run() {
        // The adapter slot can still be empty, for example before the list has been built; then
        // the run does nothing and no view is touched.
        FilePickerAdapter adapter = this.adapterRef[0];
        if (adapter == null) {
            return;
        }
        MainActivity.updateDocumentSelection(this.currentDirectory[0], this.currentPath[0], this.countView,
                this.selectAllButton, this.selectCurrentButton, adapter, this.selectedPaths, true);
    }
}
