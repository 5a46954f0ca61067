/*
 * run() reads the trimmed query and lets the activity's scope dialog choose the base folder,
 * either the current folder or rootDir. search() stores the query, makes a SettingsTask that ends
 * the search, publishes it in searchRunnable[0], disables the controls, and runs the lookup on the
 * session. The result fills the adapter with the found files under the base folder and toasts
 * truncation or a failure message. The finisher then runs only if it is still the published one.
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
 * The search of the "extraction finished" browser: asks whether to search the current folder or
 * the whole output folder, then searches below it on the session's worker (names containing the
 * query). While it runs the controls are disabled and the loading view shows; the back key or a
 * new search ends it through searchRunnable[0].
 */
public final class SearchSubmitTask implements Runnable {
    public final MainActivity activity;
    public final EditText searchInput;
    public final ArchiveSession session;
    public final FilePickerAdapter[] adapterRef;
    public final String[] searchQuery;
    public final File[] currentDir;
    public final EditText pathInput;
    public final TextView selectedCount;
    public final TextView upButton;
    public final TextView selectAllButton;
    public final TextView selectCurrentButton;
    public final HashSet selectedPaths;
    public final TextView emptyView;
    public final File rootDir;
    public final FileCheckRunnable selectionUpdater;
    public final boolean[] loading;
    public final View loadingView;
    public final RecyclerView list;
    public final TextView goButton;
    public final TextView searchButton;
    public final TextView[] positiveButtonRef;
    public final Runnable[] searchRunnable;

    public SearchSubmitTask(MainActivity activity, EditText searchInput, ArchiveSession session, FilePickerAdapter[] adapterRef,
            String[] searchQuery, File[] currentDir, EditText pathInput, TextView selectedCount, TextView upButton,
            TextView selectAllButton, TextView selectCurrentButton, HashSet selectedPaths, TextView emptyView, File rootDir,
            FileCheckRunnable selectionUpdater, boolean[] loading, View loadingView, RecyclerView list, TextView goButton,
            TextView searchButton, TextView[] positiveButtonRef, Runnable[] searchRunnable) {
        this.activity = activity;
        this.searchInput = searchInput;
        this.session = session;
        this.adapterRef = adapterRef;
        this.searchQuery = searchQuery;
        this.currentDir = currentDir;
        this.pathInput = pathInput;
        this.selectedCount = selectedCount;
        this.upButton = upButton;
        this.selectAllButton = selectAllButton;
        this.selectCurrentButton = selectCurrentButton;
        this.selectedPaths = selectedPaths;
        this.emptyView = emptyView;
        this.rootDir = rootDir;
        this.selectionUpdater = selectionUpdater;
        this.loading = loading;
        this.loadingView = loadingView;
        this.list = list;
        this.goButton = goButton;
        this.searchButton = searchButton;
        this.positiveButtonRef = positiveButtonRef;
        this.searchRunnable = searchRunnable;
    }

    @Override
    public void run() {
        // The tap is ignored while loading[0] is set, so a second search cannot start from this
        // button over a running one.
        if (this.loading[0]) {
            return;
        }
        // A null editor text counts as an empty query. Spaces around the query are trimmed, so "
        // a  " searches for "a".
        final String query = this.searchInput.getText() != null ? this.searchInput.getText().toString().trim() : "";
        // The current folder is read when the choice is made, not now, because the lambda reads
        // currentDir[0] at that time.
        this.activity.showSearchScopeDialog(query, () -> search(this.currentDir[0], query), () -> search(this.rootDir, query));
    }

    private void search(final File base, final String query) {
        // With no base folder there is nothing to search, and the controls stay as they are.
        if (base == null) {
            return;
        }
        this.searchQuery[0] = query;
        final SettingsTask finish = new SettingsTask(this.activity, this.session, this.loading, this.loadingView, this.emptyView,
                this.list, this.pathInput, this.searchInput, this.goButton, this.upButton, this.selectAllButton,
                this.selectCurrentButton, this.searchButton, this.positiveButtonRef, this.currentDir, this.selectionUpdater,
                this.adapterRef, this.searchRunnable, 1);
        // The finisher is published before the controls are disabled, so the back key or a new
        // search can end this search through searchRunnable[0] from the start.
        this.searchRunnable[0] = finish;
        MainActivity.updateControlsStateExtra(true, this.loading, this.loadingView, this.emptyView, this.list, this.pathInput,
                this.searchInput, this.goButton, this.upButton, this.selectAllButton, this.selectCurrentButton, this.searchButton,
                this.positiveButtonRef);
        this.session.search(() -> LoadResult2.of(DocumentUtils.processFile(base, query, true, null, null)), result -> {
            FilePickerAdapter adapter = this.adapterRef[0];
            if (adapter != null) {
                // A null or failed result, or a value of another type, becomes an empty,
                // untruncated list, so the adapter is still reset to the base folder.
                FileListResult found = result != null && result.isSuccess() && result.value instanceof FileListResult
                        ? (FileListResult) result.value : new FileListResult(Collections.emptyList(), false);
                // The base folder is set and the filter cleared before the rows are replaced, so
                // the found files show unfiltered under it.
                adapter.setCurrentDir(base, true);
                adapter.setQuery("");
                adapter.setAllFiles(found.files);
                // A truncated lookup is reported so the user knows more matches may exist.
                if (found.truncated) {
                    Toaster.show(0, this.activity, this.activity.getString(com.evbevan.mixia.R.string.picker_search_truncated));
                }
                if (result != null && !result.isSuccess() && result.message != null) {
                    Toaster.show(0, this.activity, String.valueOf(result.message));
                }
            }
            // If a newer search or the back key replaced searchRunnable[0] meanwhile, this
            // finisher is not run, so a stale result cannot end the newer search's loading state.
            if (this.searchRunnable[0] == finish) {
                finish.run();
            }
        });
    }
}
