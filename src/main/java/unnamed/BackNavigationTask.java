package unnamed;

import android.widget.TextView;

import java.util.ArrayList;

/**
 * Back key of a picker dialog. Mode 0: while a search is shown (flag[0]), back runs pending[0]
 * to return to the folder listing. Other modes: while a load runs (flag[0]) back is swallowed.
 * Then, with folders on the history stack, back goes up one level through the up button; at the
 * first level it is not handled and the dialog closes.
 */
public final class BackNavigationTask implements EmptyBackHandler {
    public final boolean[] flag;
    public final Runnable[] pending;
    public final ArrayList history;
    public final TextView upButton;
    public final int mode;

    public BackNavigationTask(boolean[] flag, Runnable[] pending, ArrayList history, TextView upButton, int mode) {
        this.flag = flag;
        this.pending = pending;
        this.history = history;
        this.upButton = upButton;
        this.mode = mode;
    }

    @Override
    public final boolean handleBack() {
        if (this.flag != null && this.flag.length > 0 && this.flag[0]) {
            if (this.mode == 0) {
                if (this.pending != null && this.pending.length > 0 && this.pending[0] != null) {
                    this.pending[0].run();
                }
            }
            return true;
        }
        if (this.history != null && !this.history.isEmpty() && this.upButton != null) {
            this.upButton.performClick();
            return true;
        }
        return false;
    }
}
