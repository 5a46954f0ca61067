package unnamed;

import android.widget.EditText;
import android.widget.TextView;

import com.evbevan.mixia.MainActivity;

import java.io.File;
import java.util.HashSet;

/**
 * "Search the current folder" of the main screen's file picker: a running search is dropped, the
 * query is kept (names[0]), the list leaves search-result mode and is filtered by the query, the
 * selection labels are refreshed and the empty text (statusView) tells when nothing matches.
 */
public final class PickerLoadTask implements Runnable {
    public final MainActivity activity;
    public final ArchiveSession session;
    public final FilePickerAdapter[] adapters;
    public final String[] names;
    public final String query;
    public final File[] files;
    public final EditText pathInput;
    public final TextView statusView;
    public final TextView titleView;
    public final TextView infoView;
    public final TextView hintView;
    public final HashSet selected;
    public final TextView emptyView;
    public final File start;
    public final Runnable refresh;

    public PickerLoadTask(MainActivity activity, ArchiveSession session, FilePickerAdapter[] adapters, String[] names, String query,
            File[] files, EditText pathInput, TextView statusView, TextView titleView, TextView infoView, TextView hintView,
            HashSet selected, TextView emptyView, File start, Runnable refresh) {
        this.activity = activity;
        this.session = session;
        this.adapters = adapters;
        this.names = names;
        this.query = query;
        this.files = files;
        this.pathInput = pathInput;
        this.statusView = statusView;
        this.titleView = titleView;
        this.infoView = infoView;
        this.hintView = hintView;
        this.selected = selected;
        this.emptyView = emptyView;
        this.start = start;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        session.reset();
        names[0] = query;
        FilePickerAdapter adapter = adapters[0];
        adapter.setCurrentDir(null, false);
        adapter.setQuery(query);
        if (refresh != null) {
            refresh.run();
        }
        MainActivity.showSearchEmptyState(statusView, adapter.getVisibleCount());
    }
}
