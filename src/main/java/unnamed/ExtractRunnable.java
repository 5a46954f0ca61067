/*
 * Re-shows the current folder of the extraction-result browser through
 * PickerRefreshTask.showFolder and then runs selectionUpdater. As a rename callback, it first
 * moves a selected path from the old file to the new one and then re-shows the folder in the same
 * way.
 */
package unnamed;

import android.widget.EditText;
import android.widget.TextView;

import com.evbevan.mixia.MainActivity;

import java.io.File;
import java.util.HashSet;

/**
 * Shows the "extraction finished" browser's folder again (list, path, buttons, selection labels);
 * as the rename callback of its archive menu, the selection follows the renamed file first.
 */
public final class ExtractRunnable implements Runnable, RenameCallback {
    public final MainActivity activity;
    /**
     * The folder, adapter and query are held as arrays, so each run reads whatever the slots hold
     * at that moment, not the values they had when this object was built.
     */
    public final File[] currentDir;
    public final EditText pathInput;
    public final TextView statusView;
    public final TextView labelView;
    public final TextView hintView;
    public final TextView extraView;
    public final FilePickerAdapter[] adapterRef;
    public final HashSet selectedPaths;
    public final String[] query;
    public final TextView footerView;
    public final File file;
    public final FileCheckRunnable selectionUpdater;
    public final int mode;

    public ExtractRunnable(MainActivity activity, File[] currentDir, EditText pathInput, TextView statusView,
                           TextView labelView, TextView hintView, TextView extraView, FilePickerAdapter[] adapterRef,
                           HashSet selectedPaths, String[] query, TextView footerView, File file,
                           FileCheckRunnable selectionUpdater, int mode) {
        this.activity = activity;
        this.currentDir = currentDir;
        this.pathInput = pathInput;
        this.statusView = statusView;
        this.labelView = labelView;
        this.hintView = hintView;
        this.extraView = extraView;
        this.adapterRef = adapterRef;
        this.selectedPaths = selectedPaths;
        this.query = query;
        this.footerView = footerView;
        this.file = file;
        this.selectionUpdater = selectionUpdater;
        this.mode = mode;
    }

    @Override
    public final void run() {
        PickerRefreshTask.showFolder(this.activity, null, this.adapterRef, this.currentDir, this.query, this.pathInput,
                this.statusView, this.labelView, this.hintView, this.extraView, this.selectedPaths, this.footerView, this.file);
        // This runs after showFolder so that the selection labels are computed against the listing
        // just shown.
        this.selectionUpdater.run();
    }

    @Override
    public final void onRenamed(File oldFile, File newFile) {
        // The new path is added only when the old one was actually selected, because remove
        // returns false otherwise. A renamed file that was not ticked therefore stays unticked.
        if (this.selectedPaths.remove(oldFile.getAbsolutePath())) {
            this.selectedPaths.add(newFile.getAbsolutePath());
        }
        // The folder is shown again so that the list displays the new name with the adjusted
        // selection.
        run();
    }
}
