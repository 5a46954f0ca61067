package unnamed;

import android.app.Dialog;
import android.widget.TextView;
import com.evbevan.mixia.MainActivity;

/**
 * UI-thread step after a listing has loaded: the loading dialog goes away and the preview of the
 * listing opens under its title. The second form tells, under a name field, whether the typed
 * name is an archive type the app can open.
 */
public final class TextUpdateTask implements Runnable {
    public final MainActivity activity;
    public final boolean nested;
    public final String title;
    public final ArchiveListing listing;
    public final Dialog dialog;
    public final TextView hintView;
    public final boolean supported;
    public final int kind;

    public TextUpdateTask(MainActivity activity, boolean nested, String title, ArchiveListing listing) {
        this.activity = activity;
        this.nested = nested;
        this.title = title;
        this.listing = listing;
        this.dialog = null;
        this.hintView = null;
        this.supported = false;
        this.kind = 0;
    }

    public TextUpdateTask(MainActivity activity, Dialog dialog, TextView hintView, boolean supported) {
        this.activity = activity;
        this.nested = false;
        this.title = null;
        this.listing = null;
        this.dialog = dialog;
        this.hintView = hintView;
        this.supported = supported;
        this.kind = 1;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (this.kind == 1) {
            // Result of the master-password check (ShowMessageRunnable case 4): hintView is the
            // unlock button that DialogClickListener3 disabled while verifying.
            if (this.dialog == null || !this.dialog.isShowing()) {
                return;
            }
            if (this.supported) {
                this.dialog.dismiss();
                activity.showPasswordVault();
            } else if (this.hintView != null) {
                this.hintView.setEnabled(true);
                this.hintView.setText("解锁");
                Toaster.show(0, activity, "主密码错误");
            }
            return;
        }
        activity.dialogHelper.dismissProgress();
        if (this.listing != null) {
            activity.showArchivePreview(this.title, this.listing);
        }
    }
}
