/*
 * Runs a name search from a file picker's search field. run reads the trimmed query and asks the
 * activity for a scope, and each choice calls search with either the current folder or the storage
 * root. search resets the list loader, marks the picker busy, stores a cancel action in pending[0]
 * and hands DocumentUtils.processFile to the search loader. Its callback fills the adapter with
 * the hits and calls finish, which clears pending[0] and re-enables the controls. busy[0],
 * pending[0], the adapter slot and the folder slot are shared with the rest of the picker.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.evbevan.mixia.MainActivity;
import java.io.File;
import java.util.Collections;
import java.util.HashSet;

/**
 * The search button of a local file picker: asks whether to search the current folder or the
 * whole storage, then searches below it for names containing the query (on the search loader).
 * While it runs the controls are disabled and the loading view shows; pending[0] then ends it
 * (back key), and the up button leads from the results back to the folder.
 */
public final class PickerSetup implements Runnable {
    public final MainActivity activity;
    public final EditText searchInput;
    public final Object listLoader;
    public final FilePickerAdapter[] adapterRef;
    public final String[] searchQuery;
    public final Runnable[] reload;
    public final Object searchLoader;
    public final boolean[] busy;
    public final View loadingView;
    public final TextView emptyView;
    public final RecyclerView list;
    public final EditText pathInput;
    public final TextView goButton;
    public final TextView upButton;
    public final TextView selectAllButton;
    public final TextView selectCurrentButton;
    public final TextView searchButton;
    public final TextView[] extraButtons;
    public final Runnable[] pending;
    public final File[] currentDir;
    public final TextView selectedCount;
    public final HashSet selectedPaths;
    public final int kind;

    public PickerSetup(MainActivity activity, EditText searchInput, Object listLoader, FilePickerAdapter[] adapterRef,
            String[] searchQuery, Runnable[] reload, Object searchLoader, boolean[] busy, View loadingView, TextView emptyView,
            RecyclerView list, EditText pathInput, TextView goButton, TextView upButton, TextView selectAllButton,
            TextView selectCurrentButton, TextView searchButton, TextView[] extraButtons, Runnable[] pending, File[] currentDir,
            TextView selectedCount, HashSet selectedPaths, int kind) {
        this.activity = activity;
        this.searchInput = searchInput;
        this.listLoader = listLoader;
        this.adapterRef = adapterRef;
        this.searchQuery = searchQuery;
        this.reload = reload;
        this.searchLoader = searchLoader;
        this.busy = busy;
        this.loadingView = loadingView;
        this.emptyView = emptyView;
        this.list = list;
        this.pathInput = pathInput;
        this.goButton = goButton;
        this.upButton = upButton;
        this.selectAllButton = selectAllButton;
        this.selectCurrentButton = selectCurrentButton;
        this.searchButton = searchButton;
        this.extraButtons = extraButtons;
        this.pending = pending;
        this.currentDir = currentDir;
        this.selectedCount = selectedCount;
        this.selectedPaths = selectedPaths;
        this.kind = kind;
    }

    @Override
    public void run() {
        // A picker already marked busy ignores the press, so two searches cannot be started on top
        // of each other.
        if (this.busy[0]) {
            return;
        }
        // A null Editable gives an empty query, which search then rejects. Surrounding spaces are
        // dropped, so "  ab " searches for "ab".
        final String query = this.searchInput.getText() != null ? this.searchInput.getText().toString().trim() : "";
        // currentDir[0] is read when the scope is chosen, not when the dialog opens.
        this.activity.showSearchScopeDialog(query, () -> search(this.currentDir[0], query),
                () -> search(MainActivity.externalStorageRoot(), query));
    }

    private void setBusy(boolean busy) {
        // One call toggles the shared busy flag, the loading view and the picker's controls
        // together. The search button is not passed to it, so it is handled on the next line.
        MainActivity.updateControlsState(busy, this.busy, this.loadingView, this.emptyView, this.list, this.pathInput,
                this.searchInput, this.goButton, this.upButton, this.selectAllButton, this.selectCurrentButton,
                this.extraButtons);
        MainActivity.setEnabledWithAlpha(this.searchButton, !busy);
    }

    private void finish() {
        // pending[0] is cleared first, so a later back press no longer runs the cancel action of a
        // search that has already ended.
        this.pending[0] = null;
        setBusy(false);
        FilePickerAdapter adapter = this.adapterRef[0];
        if (adapter == null) {
            return;
        }
        // The results are left through the up button, back to the folder they came from.
        MainActivity.setEnabledWithAlpha(this.upButton, true);
        // The labels need a folder to count against. While there is none they are left as they
        // are.
        if (this.currentDir[0] != null) {
            MainActivity.updateSelectionLabels(this.currentDir[0], this.selectedCount, this.selectAllButton,
                    this.selectCurrentButton, adapter, this.selectedPaths);
        }
        // The item count is taken after the results were set, so a search with zero hits shows the
        // empty text.
        MainActivity.showSearchEmptyState(this.emptyView, adapter.getItemCount());
    }

    private void search(final File base, final String query) {
        // With no folder or an empty query the request ends here, before anything is reset or
        // marked busy.
        if (base == null || query.isEmpty()) {
            return;
        }
        // Any pending folder listing is dropped so it cannot overwrite the search results.
        if (this.listLoader instanceof ArchiveSession) {
            ((ArchiveSession) this.listLoader).reset();
        }
        // A new ArchiveSession is used when no session was given for searching.
        final ArchiveSession loader = this.searchLoader instanceof ArchiveSession
                ? (ArchiveSession) this.searchLoader : new ArchiveSession();
        setBusy(true);
        // A one-slot array lets the cancel lambda refer to itself, so the result callback can
        // compare it by identity.
        final Runnable[] self = new Runnable[1];
        // Ending a running search drops its result and shows the folder again.
        self[0] = () -> {
            loader.reset();
            finish();
            if (this.reload[0] != null) {
                this.reload[0].run();
            }
        };
        // Published so the back key can run it to end the search.
        this.pending[0] = self[0];
        // The search work is handed to the loader as a supplier of a LoadResult2, and its outcome
        // arrives in the second lambda.
        loader.search(() -> LoadResult2.of(DocumentUtils.processFile(base, query, true, null, null)), result -> {
            // If pending[0] no longer holds this search's cancel action, the search was cancelled
            // or replaced, and its result is ignored.
            if (this.pending[0] != self[0]) {
                return;
            }
            FilePickerAdapter adapter = this.adapterRef[0];
            if (adapter != null) {
                // A failed or unexpected result becomes an empty, untruncated list, so the adapter
                // still switches into result mode.
                FileListResult found = result != null && result.isSuccess() && result.value instanceof FileListResult
                        ? (FileListResult) result.value : new FileListResult(Collections.emptyList(), false);
                // The flag true marks the listing as search results under base. The query filter
                // is cleared so every hit is shown.
                adapter.setCurrentDir(base, true);
                adapter.setQuery("");
                adapter.setAllFiles(found.files);
                // When the hit list was cut short, the user is told with a toast.
                if (found.truncated) {
                    Toaster.show(0, this.activity, this.activity.getString(com.evbevan.mixia.R.string.picker_search_truncated));
                }
            }
            // A failure's message is shown after the adapter update. finish runs in every case so
            // the controls come back.
            if (result != null && !result.isSuccess() && result.message != null) {
                Toaster.show(0, this.activity, String.valueOf(result.message));
            }
            finish();
        });
    }
}
