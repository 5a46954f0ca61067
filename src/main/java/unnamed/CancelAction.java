package unnamed;

import com.evbevan.mixia.ui.FeedbackActivity;

/**
 * The cancel button's action of a progress dialog: cancels the operation (its hooks cancel the
 * running request). For a feedback upload the dialog says it is cancelling until the upload ends.
 */
public final class CancelAction implements Runnable {
    public final FeedbackActivity activity;
    public final CancellableOperation operation;
    public final int kind;

    public CancelAction(FeedbackActivity activity, CancellableOperation operation, int kind) {
        this.activity = activity;
        this.operation = operation;
        this.kind = kind;
    }

    public CancelAction(CancellableOperation operation) {
        this(null, operation, 1);
    }

    @Override
    public void run() {
        if (operation == null) {
            return;
        }
        operation.cancel();
        if (activity != null && activity.historyManager != null) {
            activity.historyManager.showStatus("正在取消...");
        }
    }
}
