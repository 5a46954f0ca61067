/*
 * Click listener that applies one of three actions to a DragController, chosen by an int code
 * fixed at construction.
 */
package unnamed;

import android.view.View;

import com.evbevan.mixia.share.ShareManager;

public final class DialogClickListener4 implements View.OnClickListener {
    public final int action;
    public final DragController dialog;

    /**
     * Each instance binds one dialog and one action code, so a separate listener is built for each
     * button that needs different behaviour.
     */
    public DialogClickListener4(DragController dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Action 0 dismisses and 1 dismisses safely. Any other value goes to
        // ShareManager.onCancelClick with the clicked view.
        switch (action) {
            case 0:
                dialog.dismiss();
                return;
            case 1:
                ApkInstallUtils.dismissSafely(dialog);
                return;
            default:
                ShareManager.onCancelClick(dialog, view);
                return;
        }
    }
}
