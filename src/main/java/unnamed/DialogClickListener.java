/*
 * Click handler for a dialog button that runs onConfirm only when flags[0] is set and otherwise
 * dismisses the dialog.
 */
package unnamed;

import android.view.View;

public final class DialogClickListener implements View.OnClickListener {

    public final boolean[] flags;
    public final Runnable onConfirm;
    public final GeneralDialog dialog;
    public final int mode;

    public DialogClickListener(boolean[] flags, Runnable onConfirm, GeneralDialog dialog, int mode) {
        this.mode = mode;
        this.flags = flags;
        this.onConfirm = onConfirm;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                // Null or empty flags, a false flags[0] or a null onConfirm each lead to dismiss.
                // When onConfirm runs, this listener does not dismiss the dialog itself. Each mode
                // behaves the same.
                if (this.flags == null || this.flags.length <= 0 || !this.flags[0] || this.onConfirm == null) {
                    this.dialog.dismiss();
                    return;
                } else {
                    this.onConfirm.run();
                    return;
                }
            default:
                if (this.flags == null || this.flags.length <= 0 || !this.flags[0] || this.onConfirm == null) {
                    this.dialog.dismiss();
                    return;
                } else {
                    this.onConfirm.run();
                    return;
                }
        }
    }
}
