/*
 * Handles a click on the Up control of the settings' plain folder picker. It asks SettingsActivity
 * for the parent of the folder in folders[0]. When one is given, it resets the session, clears the
 * first holder, stores the parent and has the activity redraw the listing there.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evbevan.mixia.ui.SettingsActivity;

import java.io.File;

/** The Up button of the settings' plain folder picker: goes to the parent inside the storage. */
public final class PathClickListener implements View.OnClickListener {
    public final ArchiveSession session;
    public final EditText pathInput;
    public final TextView countView;
    public final TextView upButton;
    public final TextView emptyView;
    public final SettingsActivity activity;
    /**
     * holders, folders and query are one-element arrays used as shared mutable cells, so writing
     * folders[0] here changes the current folder for every object given the same array.
     */
    public final FileActionHolder[] holders;
    public final File[] folders;
    public final String[] query;

    public PathClickListener(ArchiveSession session, EditText pathInput, TextView countView, TextView upButton, TextView emptyView,
            SettingsActivity activity, FileActionHolder[] holders, File[] folders, String[] query) {
        this.session = session;
        this.pathInput = pathInput;
        this.countView = countView;
        this.upButton = upButton;
        this.emptyView = emptyView;
        this.activity = activity;
        this.holders = holders;
        this.folders = folders;
        this.query = query;
    }

    @Override
    public void onClick(View view) {
        File parent = SettingsActivity.parentWithinStorage(folders[0]);
        // A null parent leaves the picker untouched: nothing is reset, cleared or redrawn.
        if (parent == null) {
            return;
        }
        session.reset();
        holders[0].clear(null, false);
        folders[0] = parent;
        activity.refreshFolder(parent, pathInput, countView, upButton, holders[0], query[0], emptyView);
    }
}
