package unnamed;

import android.view.View;

import androidx.customview.widget.ViewDragHelper;

/**
 * Keeps a side sheet settling toward its target state: settle posts DispatchRunnable kind 19 on
 * the sheet's next animation frame until the drag helper has finished.
 */
public final class SheetSettler {
    public final Object sheetBehavior;
    public final View view;
    public final ViewDragHelper dragHelper;
    public int state;
    public boolean pending;

    public SheetSettler(Object sheetBehavior, View view, ViewDragHelper dragHelper) {
        this.sheetBehavior = sheetBehavior;
        this.view = view;
        this.dragHelper = dragHelper;
    }

    public final void settle(int targetState) {
        this.state = targetState;
        if (view == null || pending) {
            return;
        }
        pending = true;
        view.postOnAnimation(new DispatchRunnable(19, this));
    }
}
