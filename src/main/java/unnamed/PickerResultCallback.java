/*
 * Applies a finished file-listing result to the picker's views once a background load completes.
 * The constructor captures views and single-slot arrays that are also held by PickerTaskRunnable
 * and the other picker callbacks: adapters[0], tasks[0], roots[0] and names[0]. onResult works by
 * writing into these shared slots and views. A failed or empty result is treated as an empty,
 * non-truncated list. The adapter is refilled, the controls are unlocked, the pending task slot is
 * cleared, and selection and enabled states are refreshed. A truncated search also shows a toast.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public final class PickerResultCallback implements ResultCallback2 {

    /**
     * Selects the onResult branch: 0 runs the document-root variant, and any other value runs the
     * default one.
     */
    public final int mode;
    public final MainActivity activity;
    public final FilePickerAdapter[] adapters;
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
    public final ArrayList items;
    public final DocumentFile[] roots;
    public final String[] names;
    public final TextView countLabel;
    /**
     * Shared selection set that onResult passes to updateDocumentSelection.
     */
    public final HashSet selected;

    @Override
    public final void onResult(LoadResult2 result) {
        int mode = this.mode;
        Context context = this.activity;
        FilePickerAdapter[] adapters = this.adapters;
        Runnable[] tasks = this.tasks;
        ArrayList items = this.items;
        DocumentFile[] roots = this.roots;
        String[] names = this.names;

        switch (mode) {
            default:
                // A failed result and a successful but null value both end up as an empty list
                // with truncated set to false.
                Object listObj = result.isSuccess() ? result.value : null;
                FileListResult listResult =
                        listObj != null ? (FileListResult) listObj :
                                new FileListResult(Collections.EMPTY_LIST, false);
                // The new list replaces the adapter's contents before the query is cleared, so the
                // cleared query applies to the new files.
                adapters[0].setShowRelativePath(true);
                adapters[0].setAllFiles(listResult.getFiles());
                adapters[0].setQuery("");
                // Passes false here, while PickerTaskRunnable passes true to the same call when it
                // starts a load.
                MainActivity.updateControlsStateExtra(false, flags, container, statusView, list, searchInput, pathInput, titleView, infoView, hintView, emptyView, pathView, labels);
                // Clears the slot that PickerTaskRunnable fills with a BrowseMetadataTask just
                // before it submits the load.
                tasks[0] = null;
                // The info view is enabled only while the shared items list is non-empty.
                MainActivity.setEnabledWithAlpha(infoView, !items.isEmpty());
                MainActivity.updateDocumentSelection(roots[0], names[0], countLabel, hintView, emptyView, adapters[0], selected, false);
                MainActivity.setEnabledWithAlpha(hintView, adapters[0].dirSelectable);
                // The empty-state view is updated from the item count after the new list is
                // loaded.
                MainActivity.showSearchEmptyState(statusView, adapters[0].getItemCount());
                if (listResult.truncated) {
                    Toaster.showToast(0, context, context.getString(R.string.picker_search_truncated));
                }
                // default is written first, so this return is what keeps it from falling through
                // into case 0 and running every step twice.
                return;
            case 0:
                listObj = result.isSuccess() ? result.value : null;
                listResult =
                        listObj != null ? (FileListResult) listObj :
                                new FileListResult(Collections.EMPTY_LIST, false);
                adapters[0].setShowRelativePath(true);
                adapters[0].setAllFiles(listResult.getFiles());
                adapters[0].setQuery("");
                MainActivity.updateControlsStateExtra(false, flags, container, statusView, list, searchInput, pathInput, titleView, infoView, hintView, emptyView, pathView, labels);
                tasks[0] = null;
                MainActivity.setEnabledWithAlpha(infoView, !items.isEmpty());
                // This branch differs from default only in passing true here and in enabling
                // emptyView below when a document root is set.
                MainActivity.updateDocumentSelection(roots[0], names[0], countLabel, hintView, emptyView, adapters[0], selected, true);
                MainActivity.setEnabledWithAlpha(hintView, adapters[0].dirSelectable);
                MainActivity.setEnabledWithAlpha(emptyView, roots[0] != null);
                MainActivity.showSearchEmptyState(statusView, adapters[0].getItemCount());
                if (listResult.truncated) {
                    Toaster.showToast(0, context, context.getString(R.string.picker_search_truncated));
                }
        }
    }

    public PickerResultCallback(
        MainActivity activity,
        FilePickerAdapter[] adapters,
        boolean[] flags,
        View container,
        TextView statusView,
        RecyclerView list,
        EditText searchInput,
        EditText pathInput,
        TextView titleView,
        TextView infoView,
        TextView hintView,
        TextView emptyView,
        TextView pathView,
        TextView[] labels,
        Runnable[] tasks,
        ArrayList items,
        DocumentFile[] roots,
        String[] names,
        TextView countLabel,
        HashSet selected,
        int mode) {
        this.mode = mode;
        this.activity = activity;
        this.adapters = adapters;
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
        this.items = items;
        this.roots = roots;
        this.names = names;
        this.countLabel = countLabel;
        this.selected = selected;
    }

}
