/*
 * Moves the file browser up one folder. Both canGoUp and run ask MainActivity.resolveStorageParent
 * for the parent, so the up button's state and its action follow the same rule. A null parent
 * means no move. On a move the shared folder and query slots are rewritten, and
 * PickerRefreshTask.showFolder lists the parent with its path, buttons and labels.
 */
package unnamed;

import android.widget.EditText;
import android.widget.TextView;
import com.evbevan.mixia.MainActivity;
import java.io.File;
import java.util.HashSet;

/**
 * The up button (and back key) of the "extraction finished" browser: goes to the parent of the
 * current folder, as long as that stays inside external storage, and lists it with the search
 * cleared.
 */
public final class PickerPathListener implements Runnable {
    public final MainActivity activity;
    public final File[] currentDir;
    public final ArchiveSession session;
    public final FilePickerAdapter[] adapterRef;
    public final EditText pathInput;
    public final TextView selectedCount;
    public final TextView upButton;
    public final TextView selectAllButton;
    public final TextView selectCurrentButton;
    public final HashSet selectedPaths;
    public final String[] searchQuery;
    public final TextView emptyView;
    public final File rootDir;

    public PickerPathListener(MainActivity activity, File[] currentDir, ArchiveSession session, FilePickerAdapter[] adapterRef,
            EditText pathInput, TextView selectedCount, TextView upButton, TextView selectAllButton,
            TextView selectCurrentButton, HashSet selectedPaths, String[] searchQuery, TextView emptyView, File rootDir) {
        this.activity = activity;
        this.currentDir = currentDir;
        this.session = session;
        this.adapterRef = adapterRef;
        this.pathInput = pathInput;
        this.selectedCount = selectedCount;
        this.upButton = upButton;
        this.selectAllButton = selectAllButton;
        this.selectCurrentButton = selectCurrentButton;
        this.selectedPaths = selectedPaths;
        this.searchQuery = searchQuery;
        this.emptyView = emptyView;
        this.rootDir = rootDir;
    }

    /** Whether there is a parent folder to go up to. */
    public boolean canGoUp() {
        // A null current folder counts as nothing to go up to, so resolveStorageParent is only
        // asked about an actual folder.
        return this.currentDir[0] != null && MainActivity.resolveStorageParent(this.currentDir[0]) != null;
    }

    @Override
    public void run() {
        File parent = MainActivity.resolveStorageParent(this.currentDir[0]);
        if (parent == null) {
            return;
        }
        // The shared slot is written before showFolder runs, because showFolder reads
        // currentDir[0] to decide which folder to list.
        this.currentDir[0] = parent;
        // Clearing the query slot makes showFolder pass an empty query, so the parent is listed
        // unfiltered.
        this.searchQuery[0] = "";
        PickerRefreshTask.showFolder(this.activity, this.session, this.adapterRef, this.currentDir, this.searchQuery,
                this.pathInput, this.selectedCount, this.upButton, this.selectAllButton, this.selectCurrentButton,
                this.selectedPaths, this.emptyView, this.rootDir);
    }
}
