package unnamed;

import android.widget.EditText;
import android.widget.TextView;

import com.evbevan.mixia.ui.SettingsActivity;

import java.io.File;

/**
 * "Search the current folder" of the settings' plain folder picker: the folders of the current
 * folder are filtered by the query, and the empty text tells when nothing matches.
 */
public final class ScopeSearchTask implements Runnable {
    public final SettingsActivity activity;
    public final ArchiveSession session;
    public final FileActionHolder[] holders;
    public final String[] query;
    public final String text;
    public final File[] folders;
    public final EditText pathInput;
    public final TextView countView;
    public final TextView upButton;
    public final TextView emptyView;

    public ScopeSearchTask(SettingsActivity activity, ArchiveSession session, FileActionHolder[] holders, String[] query, String text,
            File[] folders, EditText pathInput, TextView countView, TextView upButton, TextView emptyView) {
        this.activity = activity;
        this.session = session;
        this.holders = holders;
        this.query = query;
        this.text = text;
        this.folders = folders;
        this.pathInput = pathInput;
        this.countView = countView;
        this.upButton = upButton;
        this.emptyView = emptyView;
    }

    @Override
    public void run() {
        session.reset();
        query[0] = text;
        holders[0].clear(null, false);
        holders[0].setFilter(text);
        SettingsActivity.showSearchEmpty(emptyView, holders[0].getVisibleCount());
    }
}
