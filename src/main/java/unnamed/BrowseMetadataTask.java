/*
 * Stops the storage search from the UI side. It shares the flags, views, files, adapters, selected
 * set and cancel slot with the picker that built it, so every change here is seen by the picker's
 * other callbacks. The session is reset first and the views are updated after it. The adapter's
 * items are left as they are.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.MainActivity;

import java.io.File;
import java.util.HashSet;

/**
 * Stops the whole-storage search of the main screen's file picker (the back key runs it while the
 * search loads): its results are dropped from then on, the controls leave the loading state, the
 * results found so far stay and the selection labels and empty text follow.
 */
public final class BrowseMetadataTask implements Runnable {
    public final MainActivity activity;
    public final ArchiveSession session;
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
    public final File[] files;
    public final FilePickerAdapter[] adapters;
    public final TextView countLabel;
    public final HashSet selected;
    public final Runnable[] tasks;
    public final int mode;

    public BrowseMetadataTask(MainActivity activity, ArchiveSession session, boolean[] flags, View container, TextView statusView,
            RecyclerView list, EditText searchInput, EditText pathInput, TextView titleView, TextView infoView, TextView hintView,
            TextView emptyView, TextView pathView, TextView[] labels, File[] files, FilePickerAdapter[] adapters, TextView countLabel,
            HashSet selected, Runnable[] tasks, int mode) {
        this.activity = activity;
        this.session = session;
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
        this.files = files;
        this.adapters = adapters;
        this.countLabel = countLabel;
        this.selected = selected;
        this.tasks = tasks;
        this.mode = mode;
    }

    @Override
    public void run() {
        // The reset comes before any view change. The adapter is not touched, so its current items
        // are what the count on the last line reads.
        session.reset();
        MainActivity.updateControlsStateExtra(false, flags, container, statusView, list, searchInput, pathInput, titleView, infoView,
                hintView, emptyView, pathView, labels);
        // Empties the shared cancel slot. BrowseCallback clears its own slot the same way when a
        // search ends normally.
        tasks[0] = null;
        // files[0] is the folder the labels are rebuilt from, together with the adapter and the
        // selected set. Stopping the search leaves both of those unchanged.
        MainActivity.updateSelectionLabels(files[0], countLabel, hintView, emptyView, adapters[0], selected);
        MainActivity.showSearchEmptyState(statusView, adapters[0].getItemCount());
    }
}
