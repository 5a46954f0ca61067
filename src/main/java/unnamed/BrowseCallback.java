/*
 * Runs once the storage search request finishes and turns its result into the picker's state. A
 * missing, failed or non-list result counts as an empty, untruncated list, so the same steps run
 * either way. The shared arrays (adapters, flags, files, pending) are the picker's own slots, so
 * changes made here reach its other callbacks.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.R;

import java.io.File;
import java.util.Collections;

/**
 * End of the whole-storage search started from TaskRunnable (main screen's file picker): results
 * with their location, controls out of the loading state, the cancel slot released, "select
 * current" enabled only where the folder has a parent in the storage, the selection labels
 * refreshed and the empty text when nothing was found.
 */
public final class BrowseCallback implements ResultCallback2 {
    public final MainActivity activity;
    public final FilePickerAdapter[] adapters;
    public final File baseDir;
    public final boolean[] flags;
    public final View container;
    public final TextView emptyView;
    public final RecyclerView list;
    public final EditText searchInput;
    public final EditText pathInput;
    public final TextView countView;
    public final TextView selectButton;
    public final TextView cancelButton;
    public final TextView firstView;
    public final TextView secondView;
    public final TextView[] labels;
    public final Runnable[] pending;
    public final File[] files;
    public final Runnable checker;

    public BrowseCallback(MainActivity activity, FilePickerAdapter[] adapters, File baseDir, boolean[] flags, View container,
            TextView emptyView, RecyclerView list, EditText searchInput, EditText pathInput, TextView countView, TextView selectButton,
            TextView cancelButton, TextView firstView, TextView secondView, TextView[] labels, Runnable[] pending, File[] files,
            Runnable checker) {
        this.activity = activity;
        this.adapters = adapters;
        this.baseDir = baseDir;
        this.flags = flags;
        this.container = container;
        this.emptyView = emptyView;
        this.list = list;
        this.searchInput = searchInput;
        this.pathInput = pathInput;
        this.countView = countView;
        this.selectButton = selectButton;
        this.cancelButton = cancelButton;
        this.firstView = firstView;
        this.secondView = secondView;
        this.labels = labels;
        this.pending = pending;
        this.files = files;
        this.checker = checker;
    }

    @Override
    public void onResult(LoadResult2 result) {
        // A failed result and a null result both give null here. A successful value of any type
        // other than FileListResult also falls to the empty list on the next line.
        Object value = result != null && result.isSuccess() ? result.value : null;
        FileListResult found = value instanceof FileListResult ? (FileListResult) value : new FileListResult(Collections.EMPTY_LIST, false);
        FilePickerAdapter adapter = adapters[0];
        // The order is directory, then the full result list, then an empty query. The item count
        // read at the end comes from the adapter after all three.
        adapter.setCurrentDir(baseDir, true);
        adapter.setAllFiles(found.getFiles());
        adapter.setQuery("");
        // false takes the controls out of the loading state. BrowseMetadataTask makes the same
        // call with false when a search is stopped.
        MainActivity.updateControlsStateExtra(false, flags, container, emptyView, list, searchInput, pathInput, countView, selectButton,
                cancelButton, firstView, secondView, labels);
        // Empties the shared cancel slot so it no longer points at this finished search.
        pending[0] = null;
        // A null from resolveStorageParent disables and fades the button. Any folder for which it
        // returns a parent enables it.
        MainActivity.setEnabledWithAlpha(selectButton, MainActivity.resolveStorageParent(files[0]) != null);
        if (checker != null) {
            checker.run();
        }
        // Runs after the list update and the checker, so the count matches what the list now
        // holds. A count of zero shows the empty text.
        MainActivity.showSearchEmptyState(emptyView, adapter.getItemCount());
        // truncated can only be true for a real FileListResult, because the fallback list is built
        // with false. A failed search therefore shows no toast.
        if (found.truncated) {
            Toaster.showToast(0, activity, activity.getString(R.string.picker_search_truncated));
        }
    }
}
