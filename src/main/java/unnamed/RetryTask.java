/*
 * Ends a folder search of the settings' document-tree picker once its result arrives. The
 * single-element arrays are slots shared with the picker's other callbacks: holders[0] is the list
 * adapter, busy[0] the loading flag, pending[0] the running job's cancel action and
 * selectButton[0] the select button. A successful FileListResult refills the adapter. Every result
 * then clears the busy flag and the pending action, restores the controls, toasts a failure
 * message and updates the empty text.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.ui.SettingsActivity;

import java.util.ArrayList;

/**
 * End of a folder search of the settings' document-tree picker: the folders found are shown with
 * their display paths, the loading state ends, a failure is told, and the empty text shows when
 * nothing was found.
 */
public final class RetryTask implements ResultCallback2 {
    public final SettingsActivity activity;
    public final ItemProvider[] holders;
    public final boolean[] busy;
    public final View overlay;
    public final TextView emptyView;
    public final RecyclerView list;
    public final EditText pathInput;
    public final EditText searchInput;
    public final TextView goButton;
    public final TextView upButton;
    public final TextView searchButton;
    public final TextView[] selectButton;
    public final Runnable[] pending;

    public RetryTask(SettingsActivity activity, ItemProvider[] holders, boolean[] busy, View overlay, TextView emptyView, RecyclerView list,
            EditText pathInput, EditText searchInput, TextView goButton, TextView upButton, TextView searchButton, TextView[] selectButton,
            Runnable[] pending) {
        this.activity = activity;
        this.holders = holders;
        this.busy = busy;
        this.overlay = overlay;
        this.emptyView = emptyView;
        this.list = list;
        this.pathInput = pathInput;
        this.searchInput = searchInput;
        this.goButton = goButton;
        this.upButton = upButton;
        this.searchButton = searchButton;
        this.selectButton = selectButton;
        this.pending = pending;
    }

    @Override
    public void onResult(LoadResult2 result) {
        // A null or failed result yields null, which skips the refill and leaves the previous list
        // in place.
        Object value = result != null && result.isSuccess() ? result.value : null;
        if (value instanceof FileListResult) {
            ArrayList found = ((FileListResult) value).getFiles();
            holders[0].setItems(SettingsActivity.buildPathMap(found), true);
            holders[0].setSelectedFolders(SettingsActivity.collectSelectedFolders(found));
            // The filter is reset so every found folder is visible, not only those matching older
            // filter text.
            holders[0].setFilter("");
        }
        busy[0] = false;
        // Cleared so a later back press has no finished search to cancel.
        pending[0] = null;
        SettingsActivity.setLoadingState(false, overlay, emptyView, list, pathInput, searchInput, goButton, upButton, searchButton,
                selectButton[0]);
        // A failure without a message shows no toast, only the restored controls.
        if (result != null && !result.isSuccess() && result.message != null) {
            Toaster.show(0, activity, String.valueOf(result.message));
        }
        // Counts the visible items after any refill, so after a failure the empty text shows only
        // if the old list was empty too.
        SettingsActivity.showSearchEmpty(emptyView, holders[0].getVisibleCount());
    }
}
