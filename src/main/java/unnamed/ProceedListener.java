/*
 * Acts as a click listener for both a plain view and a dialog button, and in either case runs the
 * stored action if one was given; with a null action a click does nothing.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

/** The "continue anyway" button of a warning dialog: runs the postponed action. */
public final class ProceedListener implements View.OnClickListener, DialogInterface.OnClickListener {
    public final Runnable action;
    public final int kind;

    public ProceedListener(Runnable action, int kind) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (this.action != null) {
            this.action.run();
        }
    }

    /**
     * The dialog and the pressed button are ignored, so any dialog button wired to this listener
     * runs the same action.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.action != null) {
            this.action.run();
        }
    }
}
