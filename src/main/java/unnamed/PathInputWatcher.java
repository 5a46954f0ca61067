/*
 * Runs one of two actions for the settings' folder pickers, chosen by kind, which each constructor
 * fixes. Kind 0 resets the session, clears the first holder and reloads the plain folder in
 * folders[0]. Kind 1 resolves the text typed into pathInput below the document-tree root. If that
 * text names a folder, kind 1 makes it the current document, clears the search and calls refresh.
 * Fields needed only by the other kind are null, and run touches only the fields of its own kind.
 */
package unnamed;

import android.widget.EditText;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import com.evbevan.mixia.ui.SettingsActivity;

import java.io.File;

/**
 * Path actions of the settings' folder pickers. The plain-folder constructor gives the reload of
 * the current folder; the document-tree constructor gives the submit of a typed display path,
 * which is resolved below the granted root and then shown through refresh.
 */
public final class PathInputWatcher implements Runnable {
    /**
     * 0 for the plain-folder reload, 1 for the document-tree path submit; set only by the
     * constructors.
     */
    public final int kind;
    public final SettingsActivity activity;
    public final ArchiveSession session;
    public final EditText pathInput;
    public final TextView countView;
    public final TextView upButton;
    public final TextView emptyView;
    public final FileActionHolder[] holders;
    public final File[] folders;
    public final String[] query;
    /**
     * displayPaths[0] holds the path currently shown; it is restored on bad input and replaced on
     * success.
     */
    public final String[] displayPaths;
    public final DocumentFile root;
    public final String rootName;
    public final DocumentFile[] documents;
    public final EditText searchInput;
    public final Runnable refresh;

    public PathInputWatcher(ArchiveSession session, EditText pathInput, TextView countView, TextView upButton, TextView emptyView,
            SettingsActivity activity, FileActionHolder[] holders, File[] folders, String[] query) {
        this.kind = 0;
        this.session = session;
        this.pathInput = pathInput;
        this.countView = countView;
        this.upButton = upButton;
        this.emptyView = emptyView;
        this.activity = activity;
        this.holders = holders;
        this.folders = folders;
        this.query = query;
        this.displayPaths = null;
        this.root = null;
        this.rootName = null;
        this.documents = null;
        this.searchInput = null;
        this.refresh = null;
    }

    public PathInputWatcher(SettingsActivity activity, EditText pathInput, String[] displayPaths, DocumentFile root, String rootName,
            DocumentFile[] documents, String[] query, EditText searchInput, Runnable refresh) {
        this.kind = 1;
        this.activity = activity;
        this.pathInput = pathInput;
        this.displayPaths = displayPaths;
        this.root = root;
        this.rootName = rootName;
        this.documents = documents;
        this.query = query;
        this.searchInput = searchInput;
        this.refresh = refresh;
        this.session = null;
        this.countView = null;
        this.upButton = null;
        this.emptyView = null;
        this.holders = null;
        this.folders = null;
    }

    @Override
    public void run() {
        // Kind 0 redraws the same folders[0] rather than moving, after dropping session and holder
        // state.
        if (kind == 0) {
            session.reset();
            holders[0].clear(null, false);
            activity.refreshFolder(folders[0], pathInput, countView, upButton, holders[0], query[0], emptyView);
            return;
        }
        // A null Editable counts as empty text, and surrounding spaces are trimmed, so " /a/b "
        // matches "/a/b".
        String typed = pathInput.getText() != null ? pathInput.getText().toString().trim() : "";
        // Empty input or the path already shown needs no lookup; the field is just reset to the
        // shown path with the cursor at its end.
        if (typed.isEmpty() || typed.equals(displayPaths[0])) {
            pathInput.setText(displayPaths[0]);
            pathInput.setSelection(pathInput.getText().length());
            return;
        }
        DocumentFile target = Preconditions.resolvePath(root, rootName, typed);
        // A null result or a target that is not a directory rejects the input. A toast is shown,
        // the field goes back to the last valid path, and documents[0] stays unchanged.
        if (target == null || !target.isDirectory()) {
            Toaster.show(0, activity, "路径无效或不在已授权目录内");
            pathInput.setText(displayPaths[0]);
            pathInput.setSelection(pathInput.getText().length());
            return;
        }
        // On success the document, shown path and query are all updated before refresh runs, so
        // refresh reads the new folder with an empty filter. searchInput may be null; then only
        // query[0] is cleared.
        documents[0] = target;
        displayPaths[0] = typed;
        query[0] = "";
        if (searchInput != null) {
            searchInput.setText("");
        }
        refresh.run();
    }
}
