package unnamed;

import android.widget.EditText;
import android.widget.TextView;
import com.evbevan.mixia.MainActivity;
import java.io.File;
import java.util.HashSet;

/**
 * Shows a folder in the "extraction finished" browser. As the adapter's folder callback it opens
 * a clicked folder (the search is cleared); run() shows the current folder again. Kind 2 follows a
 * running folder search and shows its progress message in a label.
 */
public final class PickerRefreshTask implements Runnable, ResultCallback2, FileCallback {
    public final int kind;
    public final MainActivity activity;
    public final ArchiveSession session;
    public final FilePickerAdapter[] adapterRef;
    public final File[] currentDir;
    public final String[] searchQuery;
    public final EditText searchInput;
    public final EditText pathInput;
    public final TextView selectedCount;
    public final TextView upButton;
    public final TextView selectAllButton;
    public final TextView selectCurrentButton;
    public final HashSet selectedPaths;
    public final TextView emptyView;
    public final File rootDir;
    /** Kind 2: the folder searched and the label of the search's progress. */
    public final File baseDir;
    public final TextView statusView;

    public PickerRefreshTask(MainActivity activity, ArchiveSession session, FilePickerAdapter[] adapterRef, File[] currentDir,
            String[] searchQuery, EditText searchInput, EditText pathInput, TextView selectedCount, TextView upButton,
            TextView selectAllButton, TextView selectCurrentButton, HashSet selectedPaths, TextView emptyView, File rootDir) {
        this.kind = 0;
        this.activity = activity;
        this.session = session;
        this.adapterRef = adapterRef;
        this.currentDir = currentDir;
        this.searchQuery = searchQuery;
        this.searchInput = searchInput;
        this.pathInput = pathInput;
        this.selectedCount = selectedCount;
        this.upButton = upButton;
        this.selectAllButton = selectAllButton;
        this.selectCurrentButton = selectCurrentButton;
        this.selectedPaths = selectedPaths;
        this.emptyView = emptyView;
        this.rootDir = rootDir;
        this.baseDir = null;
        this.statusView = null;
    }

    public PickerRefreshTask(FilePickerAdapter[] adapterRef, File baseDir, TextView statusView, int kind) {
        this.kind = kind;
        this.activity = null;
        this.session = null;
        this.adapterRef = adapterRef;
        this.currentDir = null;
        this.searchQuery = null;
        this.searchInput = null;
        this.pathInput = null;
        this.selectedCount = null;
        this.upButton = null;
        this.selectAllButton = null;
        this.selectCurrentButton = null;
        this.selectedPaths = null;
        this.emptyView = null;
        this.rootDir = null;
        this.baseDir = baseDir;
        this.statusView = statusView;
    }

    /** Opens a clicked folder: it becomes the current folder and the search is cleared. */
    public void onDirectoryClicked(File dir) {
        if (dir == null || this.currentDir == null) {
            return;
        }
        this.currentDir[0] = dir;
        this.searchQuery[0] = "";
        if (this.searchInput != null) {
            this.searchInput.setText("");
        }
        run();
    }

    @Override
    public void onFilePicked(File file) {
        onDirectoryClicked(file);
    }

    public void onFileChosen(File file) {
        onDirectoryClicked(file);
    }

    /** Shows the current folder (with the current search) again. */
    @Override
    public void run() {
        if (this.currentDir == null) {
            return;
        }
        showFolder(this.activity, this.session, this.adapterRef, this.currentDir, this.searchQuery, this.pathInput,
                this.selectedCount, this.upButton, this.selectAllButton, this.selectCurrentButton, this.selectedPaths,
                this.emptyView, this.rootDir);
    }

    /** Kind 2: a progress message of a running search. */
    @Override
    public void onResult(LoadResult2 result) {
        if (this.statusView == null || result == null) {
            return;
        }
        Object message = result.message;
        if (message != null) {
            this.statusView.setText(String.valueOf(message));
        }
    }

    /**
     * Lists the current folder into the browser: a pending load of the session is dropped, the
     * path, buttons, selection labels and empty text follow the folder, and the recent entries
     * are shown at the root only.
     */
    public static void showFolder(MainActivity activity, ArchiveSession session, FilePickerAdapter[] adapterRef,
            File[] currentDir, String[] searchQuery, EditText pathInput, TextView selectedCount, TextView upButton,
            TextView selectAllButton, TextView selectCurrentButton, HashSet selectedPaths, TextView emptyView, File rootDir) {
        FilePickerAdapter adapter = adapterRef[0];
        if (adapter == null || currentDir[0] == null) {
            return;
        }
        if (session != null) {
            session.reset();
        }
        String query = searchQuery != null && searchQuery[0] != null ? searchQuery[0] : "";
        MainActivity.refreshPickerState(currentDir[0], pathInput, selectedCount, upButton, selectAllButton,
                selectCurrentButton, adapter, selectedPaths, query, emptyView);
        activity.applyPickerState(adapter, rootDir, currentDir[0], query);
    }
}
