package unnamed;

import android.widget.TextView;

import com.evbevan.mixia.MainActivity;

/**
 * "Choose split volumes to extract" from a document's action menu: the document picker enters
 * selection mode (check boxes on), the hint tells what to do, and the picker's controls update.
 */
public final class ChooserClickListener implements Runnable {
    public final MainActivity activity;
    public final boolean[] selectionMode;
    public final FilePickerAdapter[] adapters;
    public final TextView hintView;
    public final Runnable update;
    public final int kind;

    public ChooserClickListener(MainActivity activity, boolean[] selectionMode, FilePickerAdapter[] adapters, TextView hintView,
            Runnable update, int kind) {
        this.activity = activity;
        this.selectionMode = selectionMode;
        this.adapters = adapters;
        this.hintView = hintView;
        this.update = update;
        this.kind = kind;
    }

    @Override
    public void run() {
        selectionMode[0] = true;
        FilePickerAdapter adapter = adapters[0];
        if (adapter != null) {
            adapter.setDirSelectable(true);
        }
        if (hintView != null) {
            hintView.setText("请勾选要解压的分卷");
        }
        if (update != null) {
            update.run();
        }
    }
}
