package unnamed;

import android.view.View;
import android.widget.TextView;
import com.evbevan.mixia.MainActivity;

/**
 * "选择分卷解压" in the "extraction finished" browser: the browser enters selection mode (check
 * boxes and the select-all button show), so the volumes can be ticked for "解压选中"; the
 * selection labels update.
 */
public final class SelectionRefresher implements Runnable {
    public final MainActivity activity;
    public final boolean[] selectionMode;
    public final FilePickerAdapter[] adapterRef;
    public final TextView selectAllButton;
    public final FileCheckRunnable selectionUpdater;
    public final int kind;

    public SelectionRefresher(MainActivity activity, boolean[] selectionMode, FilePickerAdapter[] adapterRef, TextView selectAllButton,
            FileCheckRunnable selectionUpdater, int kind) {
        this.activity = activity;
        this.selectionMode = selectionMode;
        this.adapterRef = adapterRef;
        this.selectAllButton = selectAllButton;
        this.selectionUpdater = selectionUpdater;
        this.kind = kind;
    }

    @Override
    public void run() {
        this.selectionMode[0] = true;
        FilePickerAdapter adapter = this.adapterRef[0];
        if (adapter != null) {
            adapter.multiSelect = true;
            adapter.applySelectionMode();
        }
        this.selectAllButton.setVisibility(View.VISIBLE);
        MainActivity.setEnabledWithAlpha(this.selectAllButton, true);
        this.selectionUpdater.run();
    }
}
