/*
 * Toggles the shared adapter between all selected and none, then recomputes the count and both
 * select buttons from the adapter and the selected paths.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;
import com.evbevan.mixia.MainActivity;
import java.io.File;
import java.util.HashSet;

/** The select-all button of the "extraction finished" browser: selects all, or clears the selection. */
public final class SelectAllClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final boolean[] ready;
    public final FilePickerAdapter[] adapterRef;
    public final File[] currentDir;
    public final TextView selectedCount;
    public final TextView selectAllButton;
    public final TextView selectCurrentButton;
    public final HashSet selectedPaths;

    public SelectAllClickListener(MainActivity activity, boolean[] ready, FilePickerAdapter[] adapterRef, File[] currentDir,
            TextView selectedCount, TextView selectAllButton, TextView selectCurrentButton, HashSet selectedPaths) {
        this.activity = activity;
        this.ready = ready;
        this.adapterRef = adapterRef;
        this.currentDir = currentDir;
        this.selectedCount = selectedCount;
        this.selectAllButton = selectAllButton;
        this.selectCurrentButton = selectCurrentButton;
        this.selectedPaths = selectedPaths;
    }

    @Override
    public void onClick(View view) {
        FilePickerAdapter adapter = this.adapterRef[0];
        // Before the adapter exists, the click does nothing.
        if (adapter == null) {
            return;
        }
        // A full selection is cleared, and any partial or empty selection becomes full. From a
        // partial selection, two taps therefore select everything and then clear it.
        if (adapter.isAllSelected()) {
            adapter.clearSelection();
        } else {
            adapter.selectAll();
        }
        // The labels are refreshed after each toggle, using currentDir[0] as it is at click time.
        MainActivity.updateSelectionLabels(this.currentDir[0], this.selectedCount, this.selectAllButton,
                this.selectCurrentButton, adapter, this.selectedPaths);
    }
}
