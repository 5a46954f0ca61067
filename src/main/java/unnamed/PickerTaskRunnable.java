/*
 * Starts picker work from a click or post, with the action chosen by mode. Modes 0 and 1 come from
 * the first constructor, with a name string and a loader session. They store the name, cancel the
 * running session and reset the adapter to the external storage root. They then put a
 * BrowseMetadataTask in the shared tasks[0] slot and submit a FileActionTask to the loader, with
 * progress and completion callbacks that receive the same views and slots. The second constructor
 * fixes mode 2, which reads the search text and opens the search scope dialog with two prepared
 * runnables. The untyped data and extra fields carry different objects per mode, and run casts
 * them to match.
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

public final class PickerTaskRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final EditText searchInput;
    public final ArchiveSession session;
    public final FilePickerAdapter[] adapters;
    public final String[] names;
    public final File[] files;
    public final EditText pathInput;
    public final TextView statusView;
    public final TextView titleView;
    public final TextView infoView;
    public final TextView hintView;
    public final HashSet selected;
    public final TextView emptyView;
    /**
     * A name String for modes 0 and 1, or the starting File for mode 2.
     */
    public final Object data;
    /**
     * The loader ArchiveSession for modes 0 and 1, or a FileCheckRunnable for mode 2.
     */
    public final Object extra;
    public final boolean[] flags;
    public final View container;
    public final RecyclerView list;
    public final TextView pathView;
    public final TextView countLabel;
    public final TextView[] labels;
    public final Runnable[] tasks;

    @Override
    public final void run() {
        int mode = this.mode;
        ArchiveSession session = this.session;
        String[] names = this.names;
        Object extra = this.extra;
        Object data = this.data;

        // Modes 0 and 1 list the storage root with a new loader; any other mode opens the search dialog.
        switch (mode) {
            case 0: {
                // The first constructor must be given mode 0 or 1. The default branch casts data
                // to File, which fails for the String this constructor stores.
                String name = (String) data;
                ArchiveSession loader = (ArchiveSession) extra;
                File root = MainActivity.externalStorageRoot();
                names[0] = name;
                // The running session is cancelled before the adapter is emptied and the new load
                // is submitted.
                session.cancel();
                adapters[0].setAllFiles(Collections.EMPTY_LIST);
                adapters[0].setQuery("");
                // Points the adapter at the external storage root before any result arrives. The
                // same root is passed to the action and both callbacks.
                adapters[0].setCurrentDir(root, true);
                // true marks the start of a load. PickerResultCallback passes false to the same
                // call when a result is applied.
                MainActivity.updateControlsStateExtra(
                        true,
                        flags,
                        container,
                        statusView,
                        list,
                        searchInput,
                        pathInput,
                        titleView,
                        infoView,
                        hintView,
                        emptyView,
                        pathView,
                        labels);
                BrowseMetadataTask browseTask =
                        new BrowseMetadataTask(
                                activity,
                                loader,
                                flags,
                                container,
                                statusView,
                                list,
                                searchInput,
                                pathInput,
                                titleView,
                                infoView,
                                hintView,
                                emptyView,
                                pathView,
                                labels,
                                files,
                                adapters,
                                countLabel,
                                selected,
                                tasks,
                                0);
                // The slot is filled before submit, so it is already set by the time any callback
                // from this load can read or clear it.
                tasks[0] = browseTask;
                // Submits the action, a progress callback and a completion callback to the new
                // loader. All three carry the same root and mode 0.
                loader.submit(
                        new FileActionTask(root, name, 0),
                        new LoadProgressCallback(adapters, root, statusView, 0),
                        new LoadDoneCallback(
                                activity,
                                adapters,
                                root,
                                flags,
                                container,
                                statusView,
                                list,
                                searchInput,
                                pathInput,
                                titleView,
                                infoView,
                                hintView,
                                emptyView,
                                pathView,
                                labels,
                                tasks,
                                files,
                                countLabel,
                                selected,
                                0));
                return;
            }
            // Identical to mode 0 except that mode 1 is passed to the BrowseMetadataTask,
            // FileActionTask and both callbacks.
            case 1: {
                String name = (String) data;
                ArchiveSession loader = (ArchiveSession) extra;
                File root = MainActivity.externalStorageRoot();
                names[0] = name;
                session.cancel();
                adapters[0].setAllFiles(Collections.EMPTY_LIST);
                adapters[0].setQuery("");
                adapters[0].setCurrentDir(root, true);
                MainActivity.updateControlsStateExtra(
                        true,
                        flags,
                        container,
                        statusView,
                        list,
                        searchInput,
                        pathInput,
                        titleView,
                        infoView,
                        hintView,
                        emptyView,
                        pathView,
                        labels);
                BrowseMetadataTask browseTask =
                        new BrowseMetadataTask(
                                activity,
                                loader,
                                flags,
                                container,
                                statusView,
                                list,
                                searchInput,
                                pathInput,
                                titleView,
                                infoView,
                                hintView,
                                emptyView,
                                pathView,
                                labels,
                                files,
                                adapters,
                                countLabel,
                                selected,
                                tasks,
                                1);
                tasks[0] = browseTask;
                loader.submit(
                        new FileActionTask(root, name, 1),
                        new LoadProgressCallback(adapters, root, statusView, 1),
                        new LoadDoneCallback(
                                activity,
                                adapters,
                                root,
                                flags,
                                container,
                                statusView,
                                list,
                                searchInput,
                                pathInput,
                                titleView,
                                infoView,
                                hintView,
                                emptyView,
                                pathView,
                                labels,
                                tasks,
                                files,
                                countLabel,
                                selected,
                                1));
                return;
            }
            default: {
                File start = (File) data;
                FileCheckRunnable task = (FileCheckRunnable) extra;
                EditText searchInput = this.searchInput;
                // A null Editable gives an empty query rather than reading text through
                // StringUtils2.
                String query =
                        searchInput.getText() != null
                                ? StringUtils2.textOf(searchInput)
                                : "";
                // Prepared with the current query and starting directory so the dialog can run it
                // without rereading the input.
                PickerLoadTask loadTask =
                        new PickerLoadTask(
                                activity,
                                session,
                                adapters,
                                names,
                                query,
                                files,
                                pathInput,
                                statusView,
                                titleView,
                                infoView,
                                hintView,
                                selected,
                                emptyView,
                                start,
                                task);

                // The dialog receives the query plus two prepared runnables: the PickerLoadTask
                // and a TaskRunnable built from the same views and shared slots.
                activity.showSearchScopeDialog(
                        query,
                        loadTask,
                        new TaskRunnable(
                                activity,
                                names,
                                query,
                                adapters,
                                flags,
                                container,
                                emptyView,
                                list,
                                pathInput,
                                searchInput,
                                pathView,
                                titleView,
                                infoView,
                                hintView,
                                countLabel,
                                labels,
                                tasks,
                                session,
                                files,
                                task));
                return;
            }
        }
    }

    /**
     * Constructor for modes 0 and 1. data is the name and extra is the loader session that run
     * casts back to ArchiveSession.
     */
    public PickerTaskRunnable(
            MainActivity activity,
            String[] names,
            String data,
            ArchiveSession session,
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
            ArchiveSession extra,
            File[] files,
            TextView countLabel,
            HashSet selected,
            int mode) {
        this.mode = mode;
        this.activity = activity;
        this.names = names;
        this.data = data;
        this.session = session;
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
        this.extra = extra;
        this.files = files;
        this.countLabel = countLabel;
        this.selected = selected;
    }

    public PickerTaskRunnable(
            MainActivity activity,
            EditText searchInput,
            ArchiveSession session,
            FilePickerAdapter[] adapters,
            String[] names,
            File[] files,
            EditText pathInput,
            TextView statusView,
            TextView titleView,
            TextView infoView,
            TextView hintView,
            HashSet selected,
            TextView emptyView,
            File data,
            FileCheckRunnable extra,
            boolean[] flags,
            View container,
            RecyclerView list,
            TextView pathView,
            TextView countLabel,
            TextView[] labels,
            Runnable[] tasks) {
        // Fixed to 2, so run always takes the default branch for objects built here.
        this.mode = 2;
        this.activity = activity;
        this.searchInput = searchInput;
        this.session = session;
        this.adapters = adapters;
        this.names = names;
        this.files = files;
        this.pathInput = pathInput;
        this.statusView = statusView;
        this.titleView = titleView;
        this.infoView = infoView;
        this.hintView = hintView;
        this.selected = selected;
        this.emptyView = emptyView;
        this.data = data;
        this.extra = extra;
        this.flags = flags;
        this.container = container;
        this.list = list;
        this.pathView = pathView;
        this.countLabel = countLabel;
        this.labels = labels;
        this.tasks = tasks;
    }
}
