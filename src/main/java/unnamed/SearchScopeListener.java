/*
 * Dismisses the scope dialog and runs the runnable for the tapped item.
 */
package unnamed;

import android.content.DialogInterface;

/** Search scope choice: item 0 searches the current folder, item 1 the whole storage. */
public final class SearchScopeListener implements DialogInterface.OnClickListener {
    public final Runnable onCurrent;
    public final Runnable onGlobal;
    public final int kind;

    public SearchScopeListener(Runnable onCurrent, Runnable onGlobal, int kind) {
        this.onCurrent = onCurrent;
        this.onGlobal = onGlobal;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null dialog is skipped, but the chosen action still runs.
        if (dialog != null) {
            dialog.dismiss();
        }
        // Any index other than 0 or 1 only dismisses the dialog.
        if (which == 0) {
            onCurrent.run();
        } else if (which == 1) {
            onGlobal.run();
        }
    }
}
