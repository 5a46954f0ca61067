/*
 * Resets dialog state on the main activity when a dialog closes. Mode 0 clears the tracked dialog;
 * then, only when nothing is busy, cancelled or pending, it counts dismissCount down or resets
 * state once the count is zero. Other modes clear the active dialog and its pending URI, but only
 * if the closed dialog is the one tracked.
 */
package unnamed;

public final class MainDismissListener implements android.content.DialogInterface.OnDismissListener {
    public final int mode;
    public final com.evbevan.mixia.MainActivity activity;

    public MainDismissListener(com.evbevan.mixia.MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(android.content.DialogInterface dialogInterface) {
        switch (this.mode) {
            case 0:
                com.evbevan.mixia.MainActivity mainActivity = this.activity;
                mainActivity.activeDialog2 = null;
                if (mainActivity.busy2) {
                    return;
                }
                if (mainActivity.cancelled) {
                    return;
                }
                if (mainActivity.currentEntry != null) {
                    return;
                }
                // Example: a count of 2 drops to 1 on one dismiss and to 0 on the next, and the
                // third dismiss resets state; a negative count resets at once.
                int remaining = mainActivity.dismissCount;
                if (remaining <= 0) {
                    mainActivity.resetState2();
                    return;
                } else {
                    mainActivity.dismissCount = remaining - 1;
                    return;
                }
            default:
                com.evbevan.mixia.MainActivity mainActivity2 = this.activity;
                // The identity check stops a dismiss from an older dialog from clearing a newer
                // one.
                if (mainActivity2.activeDialog == dialogInterface) {
                    mainActivity2.activeDialog = null;
                    mainActivity2.pendingUri = null;
                    return;
                }
                return;
        }
    }
}
