package unnamed;

import android.view.View;

/**
 * Buttons of the OpenTargetHelper dialogs. Kinds 0 and 1: the progress dialog's cancel button runs
 * the pending cancel action once; kind 2: the result
 * dialog's button closes the dialog.
 */
public final class CloseListener implements View.OnClickListener {
    public final OpenTargetHelper helper;
    public final int kind;

    public CloseListener(OpenTargetHelper helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 2) {
            ApkInstallUtils.dismissSafely(helper.progressDialog);
            helper.reset();
            return;
        }
        Runnable action = helper.pendingRunnable;
        helper.pendingRunnable = null;
        if (helper.cancelButton != null) {
            helper.cancelButton.setEnabled(false);
            helper.cancelButton.setText("正在取消...");
        }
        if (action != null) {
            action.run();
        }
    }
}
