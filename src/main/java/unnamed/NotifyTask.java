/*
 * Runnable with two modes chosen by constructor, storing its inputs in generic fields that run
 * casts back by kind. Kind 0 deletes the upload's files, then finishes the feedback upload and
 * shows an error toast unless it was cancelled. Kind 1 schedules a result dialog on the helper's
 * main handler, replacing any pending one, unless the helper is waiting.
 */
package unnamed;

import android.os.Handler;

import com.evbevan.mixia.R;
import com.evbevan.mixia.ui.FeedbackActivity;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public final class NotifyTask implements Runnable {
    /**
     * Set to 0 or 1 by the constructors; run treats anything but 0 as the helper mode.
     */
    public final int kind;
    public final Object first;
    public final Serializable second;
    public final Object third;
    public final Object fourth;
    public final String label;

    public NotifyTask(AnimatorContext animatorContext, ArrayList list, File file, CancellableOperation cancellableOperation, String label) {
        this.kind = 0;
        this.first = animatorContext;
        this.second = list;
        this.third = file;
        this.fourth = cancellableOperation;
        this.label = label;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0:
                AnimatorContext animatorContext = (AnimatorContext) first;
                ArrayList list = (ArrayList) second;
                File file = (File) third;
                CancellableOperation cancellableOperation = (CancellableOperation) fourth;
                FeedbackActivity feedbackActivity = animatorContext.feedback;
                FeedbackActivity.deleteFiles(file, list);
                // Cancellation is detected both from the operation and from the label text; only a
                // real error passes false to finishUpload and shows the label in the toast.
                if (!cancellableOperation.isCancelled() && !"Operation cancelled".equals(this.label)) {
                    feedbackActivity.finishUpload(cancellableOperation, false);
                    Toaster.show(0, feedbackActivity, feedbackActivity.getString(R.string.feedback_error, this.label));
                    return;
                }
                feedbackActivity.finishUpload(cancellableOperation, true);
                return;
            default:
                OpenTargetHelper openTargetHelper = (OpenTargetHelper) first;
                String secondText = (String) second;
                String thirdText = (String) third;
                String fourthText = (String) fourth;
                // While waiting is set, the task does nothing at all, including the refresh.
                if (!openTargetHelper.waiting) {
                    openTargetHelper.postRefresh();
                    Handler handler = openTargetHelper.mainHandler;
                    ResultDialogTask resultDialogTask = openTargetHelper.pendingTimeout;
                    // Removing and clearing the earlier task means repeated runs leave only the
                    // newest dialog task queued.
                    if (resultDialogTask != null) {
                        handler.removeCallbacks(resultDialogTask);
                        openTargetHelper.pendingTimeout = null;
                    }
                    ResultDialogTask runnable = new ResultDialogTask(openTargetHelper, true, this.label, secondText, thirdText, fourthText, 0);
                    openTargetHelper.pendingTimeout = runnable;
                    // The 200 ms delay lets another run within that window replace this dialog
                    // before it appears.
                    handler.postDelayed(runnable, 200L);
                    return;
                }
                return;
        }
    }

    public NotifyTask(OpenTargetHelper openTargetHelper, String label, String second, String third, String fourth) {
        this.kind = 1;
        this.first = openTargetHelper;
        this.label = label;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
