package unnamed;

import android.util.Log;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.model.UpdateInfo;

/**
 * A MainActivity callback chosen by kind. Kinds 0 (preview loading) and 2 (copy into a document
 * tree) show progress in the activity's progress dialog and follow the activity's current
 * operation for cancellation; kind 3 receives the update check and shows the update dialog when a
 * newer version exists. Kind 1 is the consent dialog's callback and kind 5 the update dialog's.
 */
public final class ActivityHolder implements ProgressListener, UpdateCallback, UpdateDialogListener {
    public final MainActivity activity;
    public final int kind;

    public ActivityHolder(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onProgress(int percent, String message) {
        postProgress(percent, message);
    }

    @Override
    public void onMessage(String message) {
        postMessage(message);
    }

    public void showStatus(String text) {
        activity.dialogHelper.showStatus(text);
    }

    public void postMessage(String message) {
        activity.dialogHelper.updateMessage(message);
    }

    public void postProgress(int percent, String message) {
        activity.dialogHelper.postStatus(Math.max(0, Math.min(100, percent)), message);
    }

    @Override
    public boolean isCancelled() {
        CancellableOperation operation = activity.archiveSession;
        return (operation != null && operation.isCancelled()) || Thread.currentThread().isInterrupted();
    }

    @Override
    public void onStart() {
        Log.d("MainActivity", "update check started");
    }

    @Override
    public void onUpdateInfo(UpdateInfo info) {
        // The dialog is shown only for a newer version and while the activity is still alive.
        if (info == null || !info.isHasUpdate() || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.runOnUiThread(new CopyRunnable(this, 15, info));
    }

    /** Kind 5: the update dialog's "update" button; the download shows in the progress dialog. */
    @Override
    public void onUpdateConfirmed(UpdateDialog dialog, UpdateInfo info) {
        UpdateChecker.download(activity, info, activity.dialogHelper);
    }

    @Override
    public void onError(String status) {
        if (kind == 3) {
            Log.w("MainActivity", "update check failed: " + status);
        } else {
            activity.dialogHelper.postText(status);
        }
    }
}
