/*
 * Receives the search's LoadResult2 and redraws the picker from views and state captured at
 * construction. The array parameters act as one-element holders, read and written at index 0,
 * which lets this callback replace what the starting code stored there. The steps run in order:
 * fill the adapter, restore controls, clear the task slot, then refresh the labels and empty text
 * from the adapter's new contents.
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
import java.util.HashSet;

/**
 * End of the whole-storage search of the main screen's file picker: the results are shown with
 * their location, the controls leave the loading state (the true PickerTaskRunnable passed), the
 * cancel slot is released, the selection labels follow and the empty text tells when nothing was
 * found; a cut-off search is told by a toast.
 */
public final class LoadDoneCallback implements ResultCallback2 {
    public final MainActivity activity;
    public final FilePickerAdapter[] adapters;
    public final File root;
    public final boolean[] flags;
    public final View container;
    public final TextView statusView;
    public final RecyclerView list;
    public final EditText searchInput;
    public final EditText pathInput;
    public final TextView titleView;
    public final TextView infoView;
    public final TextView hintView;
    public final TextView emptyView;
    public final TextView pathView;
    public final TextView[] labels;
    public final Runnable[] tasks;
    public final File[] files;
    public final TextView countLabel;
    public final HashSet selected;
    public final int mode;

    public LoadDoneCallback(MainActivity activity, FilePickerAdapter[] adapters, File root, boolean[] flags, View container,
            TextView statusView, RecyclerView list, EditText searchInput, EditText pathInput, TextView titleView, TextView infoView,
            TextView hintView, TextView emptyView, TextView pathView, TextView[] labels, Runnable[] tasks, File[] files,
            TextView countLabel, HashSet selected, int mode) {
        this.activity = activity;
        this.adapters = adapters;
        this.root = root;
        this.flags = flags;
        this.container = container;
        this.statusView = statusView;
        this.list = list;
        this.searchInput = searchInput;
        this.pathInput = pathInput;
        this.titleView = titleView;
        this.infoView = infoView;
        this.hintView = hintView;
        this.emptyView = emptyView;
        this.pathView = pathView;
        this.labels = labels;
        this.tasks = tasks;
        this.files = files;
        this.countLabel = countLabel;
        this.selected = selected;
        this.mode = mode;
    }

    @Override
    public void onResult(LoadResult2 result) {
        // A null or failed result yields no value.
        Object value = result != null && result.isSuccess() ? result.value : null;
        // Any value that is not a FileListResult, failure included, becomes an empty,
        // non-truncated list, so the picker still leaves its loading state.
        FileListResult found = value instanceof FileListResult ? (FileListResult) value : new FileListResult(Collections.EMPTY_LIST, false);
        FilePickerAdapter adapter = adapters[0];
        // Results are listed under root, the base the search started from.
        adapter.setCurrentDir(root, true);
        adapter.setAllFiles(found.getFiles());
        // The query is cleared so the adapter does not filter the fresh results by earlier search
        // text.
        adapter.setQuery("");
        // The false argument takes the controls out of the loading state.
        MainActivity.updateControlsStateExtra(false, flags, container, statusView, list, searchInput, pathInput, titleView, infoView,
                hintView, emptyView, pathView, labels);
        tasks[0] = null;
        MainActivity.updateSelectionLabels(files[0], countLabel, hintView, emptyView, adapter, selected);
        // Uses the adapter's count after the results were set, so the empty text appears exactly
        // when nothing was found.
        MainActivity.showSearchEmptyState(statusView, adapter.getItemCount());
        // Results are still shown when the search was cut off; the toast only warns that the list
        // is incomplete.
        if (found.truncated) {
            Toaster.showToast(0, activity, activity.getString(R.string.picker_search_truncated));
        }
    }
}
