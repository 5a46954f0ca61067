/*
 * A Runnable that refreshes a file picker's selection labels from shared state. The adapter and
 * current folder sit in one-slot arrays, so the picker can swap them after this object is built.
 */
package unnamed;

import android.widget.TextView;
import com.evbevan.mixia.MainActivity;
import java.io.File;
import java.util.HashSet;

/** Told by a local file picker's list when the selection changed: updates the selection labels. */
public final class PickerAction implements Runnable {
    public final int kind;
    public final TextView selectedCount;
    public final TextView selectAllButton;
    public final TextView selectCurrentButton;
    public final MainActivity activity;
    public final HashSet selectedPaths;
    /**
     * Slot 0 of each array is read on every run, so changes the picker makes later are picked up
     * here.
     */
    public final FilePickerAdapter[] adapterRef;
    public final File[] currentDir;

    public PickerAction(int kind, TextView selectedCount, TextView selectAllButton, TextView selectCurrentButton,
            MainActivity activity, HashSet selectedPaths, FilePickerAdapter[] adapterRef, File[] currentDir) {
        this.kind = kind;
        this.selectedCount = selectedCount;
        this.selectAllButton = selectAllButton;
        this.selectCurrentButton = selectCurrentButton;
        this.activity = activity;
        this.selectedPaths = selectedPaths;
        this.adapterRef = adapterRef;
        this.currentDir = currentDir;
    }

    @Override
    public void run() {
        FilePickerAdapter adapter = this.adapterRef[0];
        // The refresh is skipped until both an adapter and a current folder exist, because
        // updateSelectionLabels is given both.
        if (adapter == null || this.currentDir[0] == null) {
            return;
        }
        MainActivity.updateSelectionLabels(this.currentDir[0], this.selectedCount, this.selectAllButton,
                this.selectCurrentButton, adapter, this.selectedPaths);
    }
}
