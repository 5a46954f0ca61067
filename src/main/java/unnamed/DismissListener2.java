/*
 * On dismissal, closes the picker's load session if there is one, then clears the activity's
 * extractResultDialog when it still refers to this listener's dialog; mode is stored but not read.
 */
package unnamed;

import android.content.DialogInterface;

import com.evbevan.mixia.MainActivity;

/** Closes a picker's load session when its dialog goes, and forgets the dialog. */
public final class DismissListener2 implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final ArchiveSession session;
    public final GeneralDialog dialog;
    public final int mode;

    public DismissListener2(MainActivity activity, ArchiveSession session, GeneralDialog dialog, int mode) {
        this.activity = activity;
        this.session = session;
        this.dialog = dialog;
        this.mode = mode;
    }

    @Override
    public final void onDismiss(DialogInterface d) {
        if (this.session != null) {
            this.session.close();
        }
        // An identity check keeps a replacement dialog that the activity may have stored since.
        if (this.activity.extractResultDialog == this.dialog) {
            this.activity.extractResultDialog = null;
        }
    }
}
