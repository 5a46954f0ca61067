/*
 * Shows the next queued announcement on the activity, either run directly or as the dismiss
 * listener of the previous announcement dialog, so each closing dialog chains to the next.
 */
package unnamed;

import android.content.DialogInterface;
import com.evbevan.mixia.MainActivity;

/** When an announcement dialog closes, shows the next announcement (if any is left). */
public final class NextAnnouncementListener implements Runnable, DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final int kind;

    public NextAnnouncementListener(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The activity may be closing by the time a dialog is dismissed; showing another dialog
        // then is skipped.
        if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
            this.activity.showNextAnnouncement();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        run();
    }
}
