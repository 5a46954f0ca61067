/*
 * Forwards each click straight to the stored Runnable, on the thread that delivered it, without
 * looking at which view was clicked.
 */
package unnamed;

import android.view.View;

/** Runs an action on click. */
public final class ViewClickListener implements View.OnClickListener {
    public final Runnable action;
    public final int kind;

    public ViewClickListener(Runnable action, int kind) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        action.run();
    }
}
