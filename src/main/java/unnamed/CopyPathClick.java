/*
 * Hands the ticked entry paths and the full entry list to the activity's extractSelected, or shows
 * a toast and stops when nothing is ticked.
 */
package unnamed;

import android.view.View;

import com.evbevan.mixia.MainActivity;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * The preview's "extract selected" button: extracts the ticked entries (paths in selectedPaths)
 * of the listed entries.
 */
public final class CopyPathClick implements View.OnClickListener {
    public final MainActivity activity;
    public final LinkedHashSet selectedPaths;
    public final List entries;
    public final int mode;

    public CopyPathClick(MainActivity activity, LinkedHashSet selectedPaths, List entries, int mode) {
        this.activity = activity;
        this.selectedPaths = selectedPaths;
        this.entries = entries;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        // Null and empty selections both stop here, so extractSelected is only reached with at
        // least one path.
        if (this.selectedPaths == null || this.selectedPaths.isEmpty()) {
            Toaster.show(0, this.activity, "请先选择要解压的文件");
            return;
        }
        this.activity.extractSelected(this.selectedPaths, this.entries);
    }
}
