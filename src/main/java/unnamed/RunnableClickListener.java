package unnamed;

import android.content.DialogInterface;
import android.view.View;

/** Runs an action on a click, of a view or of a dialog button. */
public final class RunnableClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    public final Runnable action;
    public final int kind;

    public RunnableClickListener(Runnable action, int kind) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        if (this.action != null) {
            this.action.run();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.action != null) {
            this.action.run();
        }
    }
}
