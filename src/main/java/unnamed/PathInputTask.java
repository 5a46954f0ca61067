/*
 * Runs after a typed path has become the picker's current folder. It hands every shared piece of
 * picker state to PickerRefreshTask.showFolder to redraw the picker, then runs the optional
 * selection updater.
 */
package unnamed;

import android.widget.EditText;
import android.widget.TextView;
import com.evbevan.mixia.MainActivity;
import java.io.File;
import java.util.HashSet;

/**
 * After a path was typed into the "extraction finished" browser (and taken as its current
 * folder), lists that folder and updates the selection labels.
 */
public final class PathInputTask implements Runnable {
    public final MainActivity activity;
    public final ArchiveSession session;
    /**
     * adapterRef and currentDir are one-element arrays shared with the rest of the picker, so
     * whatever is stored in them is seen by every other holder of the same arrays.
     */
    public final FilePickerAdapter[] adapterRef;
    public final File[] currentDir;
    public final EditText pathInput;
    public final TextView selectedCount;
    public final TextView upButton;
    public final TextView selectAllButton;
    public final TextView selectCurrentButton;
    /**
     * selectedPaths is a raw HashSet shared with the picker; showFolder receives it, but this
     * class never changes it itself.
     */
    public final HashSet selectedPaths;
    public final String[] searchQuery;
    public final TextView emptyView;
    public final File rootDir;
    /**
     * May be null; run then only redraws the folder.
     */
    public final FileCheckRunnable selectionUpdater;

    public PathInputTask(MainActivity activity, ArchiveSession session, FilePickerAdapter[] adapterRef, File[] currentDir,
            EditText pathInput, TextView selectedCount, TextView upButton, TextView selectAllButton,
            TextView selectCurrentButton, HashSet selectedPaths, String[] searchQuery, TextView emptyView, File rootDir,
            FileCheckRunnable selectionUpdater) {
        this.activity = activity;
        this.session = session;
        this.adapterRef = adapterRef;
        this.currentDir = currentDir;
        this.pathInput = pathInput;
        this.selectedCount = selectedCount;
        this.upButton = upButton;
        this.selectAllButton = selectAllButton;
        this.selectCurrentButton = selectCurrentButton;
        this.selectedPaths = selectedPaths;
        this.searchQuery = searchQuery;
        this.emptyView = emptyView;
        this.rootDir = rootDir;
        this.selectionUpdater = selectionUpdater;
    }

    @Override
    public void run() {
        PickerRefreshTask.showFolder(this.activity, this.session, this.adapterRef, this.currentDir, this.searchQuery,
                this.pathInput, this.selectedCount, this.upButton, this.selectAllButton, this.selectCurrentButton,
                this.selectedPaths, this.emptyView, this.rootDir);
        // The updater runs after showFolder so it sees the state showFolder left, not the previous
        // folder's.
        if (this.selectionUpdater != null) {
            this.selectionUpdater.run();
        }
    }
}
