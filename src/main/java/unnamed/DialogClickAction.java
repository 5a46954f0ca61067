/*
 * Handles a dialog button click with one of four actions chosen by actionId. It can open the
 * system screen that lets this app install from unknown sources, or run a task. It can also
 * dismiss a dialog and finish its owner's activity, or post a refresh to the main thread and run a
 * pending task. The index of the clicked button is ignored.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The payload type depends on actionId: Activity for 0, a Runnable for 1, DialogHolder for 2,
 * OpenTargetHelper otherwise. A wrong type throws ClassCastException.
 */
public final class DialogClickAction implements DialogInterface.OnClickListener {
    public final int actionId;

    public final Object payload;

    public DialogClickAction(int actionId, Object payload){
        this.actionId = actionId;
        this.payload = payload;
    }

    @Override
    public final void onClick(DialogInterface di, int which) {
        switch (this.actionId) {
            case 0:
                Activity activity = (Activity) this.payload;
                Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES");
                // The "package:" data URI points the settings screen at this app's own package.
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
                break;
            case 1:
                Runnable dialogTask = (Runnable) this.payload;
                dialogTask.run();
                break;
            case 2:
                DialogHolder dialogHolder = (DialogHolder) this.payload;

                // The dialog is dismissed first, so it closes even when there is no owner whose
                // activity could be finished.
                dialogHolder.dismiss();

                if (dialogHolder.owner != null) {
                    dialogHolder.owner.activity.finish();
                }
                break;
            default:
                OpenTargetHelper openTargetHelper = (OpenTargetHelper) this.payload;
                // The refresh is only posted to the main handler, so it runs later, after
                // pendingRunnable below has already run on the click's thread.
                openTargetHelper.mainHandler.post(new RefreshRunnable(openTargetHelper, 1));
                if (openTargetHelper.pendingRunnable != null) {
                    openTargetHelper.pendingRunnable.run();
                }
                break;
        }
    }
}
