/*
 * Runs a folder search for the settings' document-tree picker. run() reads the query and lets the
 * scope dialog choose between two search() calls: one from the folder on screen, one from the
 * granted root. search() sets cancel[0] and the loading state, then hands find() to the session to
 * run off the main thread. Its result callback clears the loading state, pushes the starting
 * folder onto the history, clears the query and fills the adapter with the matches and their
 * display paths. The single-element arrays are slots shared with the picker's other callbacks,
 * read when the search starts or ends.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.ui.SettingsActivity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Folder search of the settings' document-tree picker. run() asks for the scope (current folder
 * or the whole granted root) and then looks for folders whose name contains the query, in the
 * background through the session. While it runs the picker shows its loading state and
 * cancel[0] holds the action that stops it (back key); the results are shown with their display
 * paths, and the folder the search started from goes onto the history so Up returns to it.
 */
public final class SafDialogTask implements Runnable {
    /**
     * Cap on matches: the walk stops once this many are found, even with folders left unvisited.
     */
    public static final int MAX_RESULTS = 500;

    public final SettingsActivity activity;
    public final EditText searchInput;
    public final ArchiveSession session;
    public final ItemProvider[] holders;
    public final String[] query;
    public final DocumentFile[] documents;
    public final String[] displayPaths;
    public final EditText pathInput;
    public final TextView countView;
    public final TextView upButton;
    public final TextView emptyView;
    public final boolean[] loading;
    public final View loadingOverlay;
    public final RecyclerView list;
    public final TextView goButton;
    public final TextView searchButton;
    public final TextView[] selectButton;
    public final Runnable[] cancel;
    public final ArrayList history;
    public final DocumentFile root;
    public final String rootName;

    public SafDialogTask(SettingsActivity activity, EditText searchInput, ArchiveSession session, ItemProvider[] holders, String[] query,
            DocumentFile[] documents, String[] displayPaths, EditText pathInput, TextView countView, TextView upButton, TextView emptyView,
            boolean[] loading, View loadingOverlay, RecyclerView list, TextView goButton, TextView searchButton, TextView[] selectButton,
            Runnable[] cancel, ArrayList history, DocumentFile root, String rootName) {
        this.activity = activity;
        this.searchInput = searchInput;
        this.session = session;
        this.holders = holders;
        this.query = query;
        this.documents = documents;
        this.displayPaths = displayPaths;
        this.pathInput = pathInput;
        this.countView = countView;
        this.upButton = upButton;
        this.emptyView = emptyView;
        this.loading = loading;
        this.loadingOverlay = loadingOverlay;
        this.list = list;
        this.goButton = goButton;
        this.searchButton = searchButton;
        this.selectButton = selectButton;
        this.cancel = cancel;
        this.history = history;
        this.root = root;
        this.rootName = rootName;
    }

    @Override
    public void run() {
        // A missing field or text gives the empty string, which find() matches against every
        // folder name.
        String text = searchInput != null && searchInput.getText() != null ? searchInput.getText().toString().trim() : "";
        // The text is read once here, so edits made while the scope dialog is open do not change
        // the search.
        activity.showSearchScopeDialog(text, () -> search(text, documents[0], displayPaths[0]), () -> search(text, root, rootName));
    }

    public void setLoading(boolean on) {
        loading[0] = on;
        SettingsActivity.setLoadingState(on, loadingOverlay, emptyView, list, pathInput, searchInput, goButton, upButton, searchButton,
                selectButton[0]);
    }

    public void search(String text, DocumentFile base, String basePath) {
        // With no folder to search from nothing starts, so the loading state and cancel action
        // stay as they were.
        if (base == null) {
            return;
        }
        // Taken before the background work, so the history gets the folder that was on screen when
        // the search began.
        final DocumentFile startFolder = documents[0];
        final String startPath = displayPaths[0];
        // Back-key cancel: it resets the session, restores the controls and clears itself; the
        // result callback clears this slot too.
        cancel[0] = () -> {
            session.reset();
            setLoading(false);
            cancel[0] = null;
        };
        setLoading(true);
        session.search(() -> LoadResult2.of(find(base, basePath, text)), result -> {
            cancel[0] = null;
            setLoading(false);
            Object value = result != null && result.isSuccess() ? result.value : null;
            // A failed result or any non-list value becomes an empty list, so the screen shows
            // zero folders and the empty text instead of keeping the old list.
            ArrayList<FolderHistoryEntry> found = value instanceof ArrayList ? (ArrayList<FolderHistoryEntry>) value : new ArrayList<>();
            HashMap<String, String> paths = new HashMap<>();
            ArrayList<DocumentFile> folders = new ArrayList<>();
            for (FolderHistoryEntry entry : found) {
                folders.add(entry.source);
                // Display paths are keyed by the string form of the folder URI; two entries with
                // one URI keep the later label.
                paths.put(String.valueOf(entry.source.getUri()), entry.label);
            }
            if (startFolder != null) {
                history.add(new FolderHistoryEntry(startFolder, startPath));
            }
            // The query is cleared in both the slot and the field, so the found list is not
            // filtered by the search text.
            query[0] = "";
            if (searchInput != null) {
                searchInput.setText("");
            }
            ItemProvider adapter = holders[0];
            adapter.setItems(paths, true);
            adapter.setSelectedFolders(folders);
            adapter.setFilter("");
            if (upButton != null) {
                // Enabled because the starting folder was just pushed, which gives Up a folder to
                // return to.
                SettingsActivity.setViewEnabled(upButton, true);
            }
            if (countView != null) {
                countView.setText("找到 " + folders.size() + " 个文件夹");
            }
            SettingsActivity.showSearchEmpty(emptyView, adapter.getVisibleCount());
        });
    }

    /** Breadth-first walk below base; names are matched ignoring case. Runs off the main thread. */
    public static ArrayList<FolderHistoryEntry> find(DocumentFile base, String basePath, String text) {
        ArrayList<FolderHistoryEntry> found = new ArrayList<>();
        // Both sides go through toLowerCase with the default locale, so the query "Docs" matches
        // "docs" and "mydocs".
        String needle = text.toLowerCase();
        ArrayDeque<FolderHistoryEntry> queue = new ArrayDeque<>();
        queue.add(new FolderHistoryEntry(base, basePath));
        // Checked once per folder: an interrupted worker thread stops between folders and returns
        // what it has found so far.
        while (!queue.isEmpty() && found.size() < MAX_RESULTS && !Thread.currentThread().isInterrupted()) {
            FolderHistoryEntry folder = queue.poll();
            DocumentFile[] children;
            try {
                // A folder that throws while listing is skipped, and its subtree is not searched.
                children = folder.source.listFiles();
            } catch (Exception e) {
                continue;
            }
            for (DocumentFile child : children) {
                if (child == null || !child.isDirectory()) {
                    continue;
                }
                // Each child's display path extends its parent's label, e.g. "Download" plus
                // "Music" gives "Download/Music".
                FolderHistoryEntry entry = new FolderHistoryEntry(child, SafPaths.childPath(child, folder.label));
                String name = child.getName();
                if (name != null && name.toLowerCase().contains(needle)) {
                    found.add(entry);
                    // The 500th match breaks the inner loop, and the while condition then ends the
                    // walk.
                    if (found.size() >= MAX_RESULTS) {
                        break;
                    }
                }
                // Every subfolder is queued, matched or not, so folders below a match are searched
                // too, nearest levels first.
                queue.add(entry);
            }
        }
        return found;
    }
}
