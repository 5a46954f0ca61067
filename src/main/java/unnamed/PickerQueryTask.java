package unnamed;

import android.widget.TextView;

import com.evbevan.mixia.MainActivity;

/**
 * "Search the current folder" of the main screen's document picker: a running search is dropped,
 * the list leaves search-result mode and is filtered by the query, and the empty text tells when
 * nothing matches.
 */
public final class PickerQueryTask implements Runnable {
    public final ArchiveSession session;
    public final FilePickerAdapter[] adapters;
    public final String query;
    public final TextView emptyView;
    public final int kind;

    public PickerQueryTask(ArchiveSession session, FilePickerAdapter[] adapters, String query, TextView emptyView, int kind) {
        this.session = session;
        this.adapters = adapters;
        this.query = query;
        this.emptyView = emptyView;
        this.kind = kind;
    }

    @Override
    public void run() {
        session.reset();
        FilePickerAdapter adapter = adapters[0];
        adapter.setCurrentDir(null, false);
        adapter.setQuery(query);
        MainActivity.showSearchEmptyState(emptyView, adapter.getVisibleCount());
    }
}
