package unnamed;

import android.widget.TextView;
import com.evbevan.mixia.MainActivity;

/**
 * Brings the "extraction finished" browser up to date after an action on one of its files: the
 * list is redrawn and, while the browser shows, its selection labels are updated.
 */
public final class SelectionRefresher implements Runnable {
    public final MainActivity activity;
    public final boolean[] showing;
    public final FilePickerAdapter[] adapterRef;
    public final TextView selectAllButton;
    public final FileCheckRunnable selectionUpdater;
    public final int kind;

    public SelectionRefresher(MainActivity activity, boolean[] showing, FilePickerAdapter[] adapterRef, TextView selectAllButton,
            FileCheckRunnable selectionUpdater, int kind) {
        this.activity = activity;
        this.showing = showing;
        this.adapterRef = adapterRef;
        this.selectAllButton = selectAllButton;
        this.selectionUpdater = selectionUpdater;
        this.kind = kind;
    }

    @Override
    public void run() {
        FilePickerAdapter adapter = this.adapterRef[0];
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (this.selectionUpdater != null) {
            this.selectionUpdater.run();
        }
    }
}
