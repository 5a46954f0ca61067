/*
 * Starts a name search below a granted document root. run() records the query, empties the shared
 * adapter, switches it to relative paths, marks the picker busy, stores a stop action in
 * actions[0], and submits the search to the store session. The background job turns each found
 * DocumentFile into an ArchiveEntry2 and keeps the truncated flag. PickerResultCallback then
 * receives that result. Both run() and the stop action toggle the controls through setBusy.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.MainActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * "Search everywhere" of the main screen's document picker (ImportRunnable): below the granted
 * root (root, shown as rootPath) the documents whose names contain the query are searched in the
 * background on the store session. The list is emptied and shows the loading state meanwhile,
 * actions[0] holds the action that stops the search (back key), and PickerResultCallback shows the
 * results (with their location) when they arrive.
 */
public final class SearchScopeCallback implements Runnable {
    public final MainActivity activity;
    public final String[] names;
    public final String searchText;
    public final ArchiveSession backupStore;
    public final ArchiveSession cacheStore;
    public final FilePickerAdapter[] adapters;
    public final boolean[] flags;
    public final View container;
    public final TextView emptyView;
    public final RecyclerView list;
    public final EditText filterInput;
    public final EditText searchInput;
    public final TextView countLabel;
    public final TextView sizeLabel;
    public final TextView dateLabel;
    public final TextView pathLabel;
    public final TextView statusLabel;
    public final TextView[] labels;
    public final Runnable[] actions;
    public final ArchiveSession store;
    public final ArrayList items;
    public final DocumentFile[] folders;
    public final String[] folderPaths;
    public final TextView hint;
    public final HashSet selected;
    public final DocumentFile root;
    public final String rootPath;
    public final int mode;

    public SearchScopeCallback(MainActivity activity, String[] names, String searchText, ArchiveSession backupStore, ArchiveSession cacheStore,
            FilePickerAdapter[] adapters, boolean[] flags, View container, TextView emptyView, RecyclerView list, EditText filterInput,
            EditText searchInput, TextView countLabel, TextView sizeLabel, TextView dateLabel, TextView pathLabel, TextView statusLabel,
            TextView[] labels, Runnable[] actions, ArchiveSession store, ArrayList items, DocumentFile[] folders, String[] folderPaths,
            TextView hint, HashSet selected, DocumentFile root, String rootPath, int mode) {
        this.activity = activity;
        this.names = names;
        this.searchText = searchText;
        this.backupStore = backupStore;
        this.cacheStore = cacheStore;
        this.adapters = adapters;
        this.flags = flags;
        this.container = container;
        this.emptyView = emptyView;
        this.list = list;
        this.filterInput = filterInput;
        this.searchInput = searchInput;
        this.countLabel = countLabel;
        this.sizeLabel = sizeLabel;
        this.dateLabel = dateLabel;
        this.pathLabel = pathLabel;
        this.statusLabel = statusLabel;
        this.labels = labels;
        this.actions = actions;
        this.store = store;
        this.items = items;
        this.folders = folders;
        this.folderPaths = folderPaths;
        this.hint = hint;
        this.selected = selected;
        this.root = root;
        this.rootPath = rootPath;
        this.mode = mode;
    }

    /**
     * Passes the picker's flag cell and all of its controls to the shared toggle, so the busy and
     * idle states disable and enable the same set.
     */
    public void setBusy(boolean busy) {
        MainActivity.updateControlsStateExtra(busy, flags, container, emptyView, list, filterInput, searchInput, countLabel, sizeLabel,
                dateLabel, pathLabel, statusLabel, labels);
    }

    @Override
    public void run() {
        names[0] = searchText;
        FilePickerAdapter adapter = adapters[0];
        store.reset();
        // The old rows and the filter text are cleared, so a stale list or filter does not mix
        // with the new results. Relative paths let each result show where it lies below the root.
        adapter.setAllFiles(Collections.EMPTY_LIST);
        adapter.setQuery("");
        adapter.setShowRelativePath(true);
        setBusy(true);
        // The stop action undoes the busy state and clears its own slot. It then shows the empty
        // state from whatever rows the adapter holds, which is zero if no result has arrived yet.
        actions[0] = () -> {
            store.reset();
            setBusy(false);
            actions[0] = null;
            MainActivity.showSearchEmptyState(emptyView, adapter.getItemCount());
        };
        // The values are copied to locals so the background job reads these values rather than the
        // callback's fields.
        final DocumentFile base = root;
        final String basePath = rootPath;
        final String text = searchText;
        // The result callback is built with the same shared cells as this task, the actions slot
        // included.
        store.submit(context -> {
            FileListResult found = SafFileLoader.resolveEntries(base, basePath, text);
            ArrayList rows = new ArrayList();
            for (Object item : found.getFiles()) {
                // Found DocumentFiles are wrapped as ArchiveEntry2 for the picker's rows; any
                // other item is passed through as it is.
                rows.add(item instanceof DocumentFile ? new ArchiveEntry2((DocumentFile) item) : item);
            }
            // The lookup's truncated flag is carried over unchanged into the new list result.
            return LoadResult2.of(new FileListResult(rows, found.truncated));
        }, null, new PickerResultCallback(activity, adapters, flags, container, emptyView, list, filterInput, searchInput, countLabel,
                sizeLabel, dateLabel, pathLabel, statusLabel, labels, actions, items, folders, folderPaths, hint, selected, mode));
    }
}
