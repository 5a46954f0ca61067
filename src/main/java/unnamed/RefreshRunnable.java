package unnamed;

import com.evbevan.mixia.MainActivity;

/**
 * Updates the progress dialog on the UI thread for an activity operation. Kinds 0, 1 and 5 show
 * the dialog with a cancel button that cancels the operation (0: a new operation, 1: preparing a
 * share, 5: extracting selected entries); kinds 2 and 3 close it once a nested archive's child
 * has been opened. Built with an OpenTargetHelper instead, it clears the helper's pending action
 * button after that action has run.
 */
public final class RefreshRunnable implements Runnable {
    public final Object target;
    public final CancellableOperation operation;
    public final int kind;

    public RefreshRunnable(MainActivity activity, CancellableOperation operation, int kind) {
        this.target = activity;
        this.operation = operation;
        this.kind = kind;
    }

    public RefreshRunnable(OpenTargetHelper helper, int kind) {
        this.target = helper;
        this.operation = null;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (target instanceof OpenTargetHelper) {
            ((OpenTargetHelper) target).resetActionButton();
            return;
        }
        MainActivity activity = (MainActivity) target;
        CancellableOperation op = operation;
        Runnable cancel = op == null ? null : op::cancel;
        switch (kind) {
            case 0:
                activity.dialogHelper.showProgress("正在处理...", cancel);
                return;
            case 1:
                activity.dialogHelper.showProgress("正在准备分享...", cancel);
                return;
            case 2:
            case 3:
                activity.dialogHelper.hideProgress();
                return;
            default:
                activity.dialogHelper.showProgress("正在解压选中文件...", cancel);
        }
    }
}
