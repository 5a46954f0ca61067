/*
 * Runs one background name search and shows its hits in the shared picker adapter, and also
 * registers an action that can cancel it. The arrays adapters, flags, labels and pending are held
 * by reference, so writes to them here are seen by whoever passed them in. Both the cancel action
 * and the result callback end in finish, so either way the controls leave the loading state and
 * the cancel slot is cleared.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * "Search everywhere below" of the main screen's document picker: the list is emptied and put in
 * search-result mode, the controls show the loading state, and the documents below the folder
 * whose names contain the query are searched in the background. pending[0] holds the action that
 * stops the search (back key). At the end the results are shown, the controls leave the loading
 * state, refresh updates the selection buttons and the empty text tells when nothing was found.
 */
public final class QueryResultTask implements Runnable {
    public final MainActivity activity;
    public final ArchiveSession session;
    public final FilePickerAdapter[] adapters;
    public final boolean[] flags;
    public final View container;
    public final TextView emptyView;
    public final RecyclerView list;
    public final EditText pathInput;
    public final EditText searchInput;
    public final TextView firstButton;
    public final TextView secondButton;
    public final TextView thirdButton;
    public final TextView fourthButton;
    public final TextView fifthButton;
    public final TextView[] labels;
    public final Runnable[] pending;
    public final ArrayList history;
    public final Runnable refresh;
    public final DocumentFile folder;
    public final String path;
    public final String query;

    public QueryResultTask(MainActivity activity, ArchiveSession session, FilePickerAdapter[] adapters, boolean[] flags, View container,
            TextView emptyView, RecyclerView list, EditText pathInput, EditText searchInput, TextView firstButton, TextView secondButton,
            TextView thirdButton, TextView fourthButton, TextView fifthButton, TextView[] labels, Runnable[] pending, ArrayList history,
            Runnable refresh, DocumentFile folder, String path, String query) {
        this.activity = activity;
        this.session = session;
        this.adapters = adapters;
        this.flags = flags;
        this.container = container;
        this.emptyView = emptyView;
        this.list = list;
        this.pathInput = pathInput;
        this.searchInput = searchInput;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
        this.thirdButton = thirdButton;
        this.fourthButton = fourthButton;
        this.fifthButton = fifthButton;
        this.labels = labels;
        this.pending = pending;
        this.history = history;
        this.refresh = refresh;
        this.folder = folder;
        this.path = path;
        this.query = query;
    }

    /**
     * Passes every picker control to the activity's static helper, so one flag switches the whole
     * picker between the loading and idle states.
     */
    public void setBusy(boolean busy) {
        MainActivity.updateControlsStateExtra(busy, flags, container, emptyView, list, pathInput, searchInput, firstButton, secondButton,
                thirdButton, fourthButton, fifthButton, labels);
    }

    public void finish() {
        setBusy(false);
        // Clearing the slot stops the cancel action from running again after the search has ended.
        pending[0] = null;
        if (refresh != null) {
            refresh.run();
        }
        // The rows are counted after refresh, so the empty text matches what the adapter holds
        // now: zero rows after a cancel or an empty result.
        MainActivity.showSearchEmptyState(emptyView, adapters[0].getItemCount());
    }

    @Override
    public void run() {
        FilePickerAdapter adapter = adapters[0];
        // Empties the list and clears any filter before searching, and turns on relative paths
        // because the hits can come from different folders below this one.
        adapter.setAllFiles(Collections.EMPTY_LIST);
        adapter.setQuery("");
        adapter.setShowRelativePath(true);
        setBusy(true);
        // Cancel action: resets the session and then runs the same finish as a completed search.
        pending[0] = () -> {
            session.reset();
            finish();
        };
        // The search takes the folder, its path text and the query, and the result callback uses
        // the value only when the result succeeded.
        session.submit(context -> LoadResult2.of(SafFileLoader.resolveEntries(folder, path, query)), null, result -> {
            Object value = result != null && result.isSuccess() ? result.value : null;
            // A null result, a failed result or a value of another type becomes an empty,
            // untruncated list, so the loop below never sees null.
            FileListResult found = value instanceof FileListResult ? (FileListResult) value : new FileListResult(Collections.EMPTY_LIST, false);
            ArrayList rows = new ArrayList();
            for (Object item : found.getFiles()) {
                // Each DocumentFile hit is wrapped as an ArchiveEntry2 row for the adapter, and
                // any other item is kept as it is.
                rows.add(item instanceof DocumentFile ? new ArchiveEntry2((DocumentFile) item) : item);
            }
            adapter.setAllFiles(rows);
            // finish runs after setAllFiles so that the empty-state check counts the new rows.
            finish();
            // If the loader stopped early, a toast says so, and the rows found up to that point
            // stay listed.
            if (found.truncated) {
                Toaster.showToast(0, activity, activity.getString(R.string.picker_search_truncated));
            }
        });
    }
}
