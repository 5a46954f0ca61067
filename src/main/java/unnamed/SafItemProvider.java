/*
 * Opens a folder picked in the settings' document-tree picker. It resets the session, extends the
 * display path with the folder's name, makes the folder current, clears the query and asks the
 * activity to reload the list. documents[0], displayPaths[0] and query[0] are slots shared with
 * the picker's other callbacks.
 */
package unnamed;

import android.widget.EditText;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.evbevan.mixia.ui.SettingsActivity;

/** Opens a picked folder of the settings' document-tree picker (used when no history callback is set). */
public final class SafItemProvider implements DocumentPickListener {
    public final SettingsActivity activity;
    public final ArchiveSession session;
    public final ItemProvider[] holders;
    public final DocumentFile[] documents;
    public final String[] displayPaths;
    public final EditText pathInput;
    public final TextView countView;
    public final TextView upButton;
    public final String[] query;
    public final TextView emptyView;

    public SafItemProvider(SettingsActivity activity, ArchiveSession session, ItemProvider[] holders, DocumentFile[] documents,
            String[] displayPaths, EditText pathInput, TextView countView, TextView upButton, String[] query, TextView emptyView) {
        this.activity = activity;
        this.session = session;
        this.holders = holders;
        this.documents = documents;
        this.displayPaths = displayPaths;
        this.pathInput = pathInput;
        this.countView = countView;
        this.upButton = upButton;
        this.query = query;
        this.emptyView = emptyView;
    }

    @Override
    public void onPicked(DocumentFile document) {
        if (document == null) {
            return;
        }
        session.reset();
        holders[0].update(null, false);
        // Computed from the old displayPaths[0] before documents[0] changes, e.g. "Download" and
        // the picked "Music" give "Download/Music"; a folder with no name keeps the old path.
        displayPaths[0] = SafPaths.childPath(document, displayPaths[0]);
        documents[0] = document;
        // Cleared so the new folder's list is not filtered by the previous query.
        query[0] = "";
        activity.refreshSafFolder(documents[0], displayPaths[0], pathInput, countView, upButton, holders[0], query[0], emptyView);
    }
}
