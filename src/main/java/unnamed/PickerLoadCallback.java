/*
 * Applies the outcome of a background load to a file picker screen, updating its adapter, buttons
 * and empty-state text. The constructor chooses one of two roles: kind 0 handles a folder listing
 * and kind 1 handles search results. The generic adapter, query, folder and extra fields hold
 * different types per kind and are cast back inside onResult. Each branch first swaps a failed
 * load for a substitute result, then fills the adapter, resets controls through MainActivity
 * static helpers, and ends by showing an empty-state message based on the adapter's item count.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.R;
import com.evbevan.mixia.core.SafeFileLister;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public final class PickerLoadCallback implements ResultCallback2 {
    public final int kind;
    public final MainActivity activity;
    /**
     * A single FilePickerAdapter for kind 0, or for kind 1 an array whose first element is used.
     */
    public final Object adapter;
    /**
     * The folder path string for kind 0, or for kind 1 a one-slot Runnable array that gets
     * cleared.
     */
    public final Serializable query;
    /**
     * The listed File for kind 0, or for kind 1 the list whose emptiness decides the action button
     * state.
     */
    public final Serializable folder;
    public final boolean[] checked;
    public final View rootView;
    public final TextView statusView;
    public final RecyclerView listView;
    public final EditText filterInput;
    public final EditText searchInput;
    public final TextView infoView;
    public final TextView actionButton;
    public final TextView pathButton;
    public final TextView openButton;
    public final TextView[] tabViews;
    public final TextView summaryView;
    /**
     * The selection HashSet for kind 0, or for kind 1 the BackgroundTask2 that runs after results
     * are shown.
     */
    public final Object extra;

    @Override // unnamed.ResultCallback2
    public final void onResult(LoadResult2 loadResult) {
        switch (this.kind) {
            // a folder listing has been loaded
            case 0: {
                FilePickerAdapter filePickerAdapter = (FilePickerAdapter) this.adapter;
                String path = (String) this.query;
                File file = (File) this.folder;
                HashSet selection = (HashSet) this.extra;
                boolean success = loadResult.isSuccess();
                String message = (String) loadResult.message;
                Object value;
                ListingResult result;
                // A successful load with a non-null value is used as it is; code 2 becomes a
                // forbidden listing and any other failure a failed one, and both carry the load
                // message.
                if (success && (value = loadResult.value) != null) {
                    result = (ListingResult) value;
                } else if (loadResult.code == 2) {
                    result = SafeFileLister.forbidden(message);
                } else {
                    result = SafeFileLister.failed(message);
                }
                List files = result.files;
                int status = result.status;
                filePickerAdapter.setAllFiles(files);
                filePickerAdapter.setQuery(path);
                this.activity.applyPickerState(filePickerAdapter, MainActivity.externalStorageRoot(), file, path);
                MainActivity.updateControlsState(false, this.checked, this.rootView, this.statusView, this.listView,
                        this.filterInput, this.searchInput, this.infoView, this.actionButton, this.pathButton,
                        this.openButton, this.tabViews);
                // The action button depends only on whether the folder has a storage parent, not
                // on whether it is readable.
                MainActivity.setEnabledWithAlpha(this.actionButton, MainActivity.resolveStorageParent(file) != null);
                boolean readable;
                // Opening needs status 1 and a readable file, and a SecurityException from canRead
                // counts as unreadable instead of propagating; the path button also needs the
                // adapter to allow directory selection.
                if (status == 1 && file != null) {
                    try {
                        readable = file.canRead();
                    } catch (SecurityException e) {
                        readable = false;
                    }
                } else {
                    readable = false;
                }
                MainActivity.setEnabledWithAlpha(this.openButton, readable);
                MainActivity.setEnabledWithAlpha(this.pathButton, readable && filePickerAdapter.dirSelectable);
                MainActivity.updateSelectionLabels(file, this.summaryView, this.pathButton, this.openButton,
                        filePickerAdapter, selection);
                MainActivity.showPickerEmptyState(this.statusView, filePickerAdapter.getItemCount(), status);
                return;
            }
            // search results have been loaded
            default: {
                FilePickerAdapter[] adapters = (FilePickerAdapter[]) this.adapter;
                Runnable[] pending = (Runnable[]) this.query;
                ArrayList list = (ArrayList) this.folder;
                BackgroundTask2 refreshTask = (BackgroundTask2) this.extra;
                Object value;
                FileListResult searchResult;
                // A failed or null search value is replaced by an empty, non-truncated result, so
                // the adapter is cleared and no truncation toast appears.
                if (loadResult.isSuccess() && (value = loadResult.value) != null) {
                    searchResult = (FileListResult) value;
                } else {
                    List empty = Collections.EMPTY_LIST;
                    searchResult = new FileListResult(empty, false);
                }
                // Search hits are shown with relative paths, and the adapter's query is reset to
                // empty.
                adapters[0].setShowRelativePath(true);
                adapters[0].setAllFiles(searchResult.getFiles());
                adapters[0].setQuery("");
                MainActivity.updateControlsStateExtra(false, this.checked, this.rootView, this.statusView,
                        this.listView, this.filterInput, this.searchInput, this.infoView, this.actionButton,
                        this.pathButton, this.openButton, this.summaryView, this.tabViews);
                // Clearing the slot drops the stored Runnable; the action button is then enabled
                // at full opacity when the list has entries and disabled at 0.4 alpha when it is
                // empty.
                pending[0] = null;
                this.actionButton.setEnabled(!list.isEmpty());
                this.actionButton.setAlpha(!list.isEmpty() ? 1.0F : 0.4F);
                // The refresh task runs synchronously on the calling thread, before the
                // empty-state text is set.
                refreshTask.run();
                MainActivity.showSearchEmptyState(this.statusView, adapters[0].getItemCount());
                if (searchResult.truncated) {
                    Toaster.show(0, this.activity, this.activity.getString(R.string.picker_search_truncated));
                }
                return;
            }
        }
    }

    /**
     * Builds a kind 1 search callback, storing the Runnable array in query, the list in folder and
     * the task in extra.
     */
    public PickerLoadCallback(MainActivity mainActivity, FilePickerAdapter[] filePickerAdapterArr, boolean[] zArr, View view, TextView textView, RecyclerView recyclerView, EditText editText, EditText editText2, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, TextView[] textViewArr, Runnable[] runnableArr, ArrayList arrayList, BackgroundTask2 backgroundTask2) {
        this.kind = 1;
        this.activity = mainActivity;
        this.adapter = filePickerAdapterArr;
        this.checked = zArr;
        this.rootView = view;
        this.statusView = textView;
        this.listView = recyclerView;
        this.filterInput = editText;
        this.searchInput = editText2;
        this.infoView = textView2;
        this.actionButton = textView3;
        this.pathButton = textView4;
        this.openButton = textView5;
        this.summaryView = textView6;
        this.tabViews = textViewArr;
        this.query = runnableArr;
        this.folder = arrayList;
        this.extra = backgroundTask2;
    }

    /**
     * Builds a kind 0 listing callback, storing the path in query, the File in folder and the
     * selection set in extra.
     */
    public PickerLoadCallback(MainActivity mainActivity, FilePickerAdapter filePickerAdapter, String path, File file, boolean[] zArr, View view, TextView textView, RecyclerView recyclerView, EditText editText, EditText editText2, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView[] textViewArr, TextView textView6, HashSet hashSet) {
        this.kind = 0;
        this.activity = mainActivity;
        this.adapter = filePickerAdapter;
        this.query = path;
        this.folder = file;
        this.checked = zArr;
        this.rootView = view;
        this.statusView = textView;
        this.listView = recyclerView;
        this.filterInput = editText;
        this.searchInput = editText2;
        this.infoView = textView2;
        this.actionButton = textView3;
        this.pathButton = textView4;
        this.openButton = textView5;
        this.tabViews = textViewArr;
        this.summaryView = textView6;
        this.extra = hashSet;
    }
}
