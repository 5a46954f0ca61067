package unnamed;

import android.app.Activity;
import android.app.Dialog;

/**
 * A dialog together with the activity it was opened for. Closing it may also close that
 * activity (DialogClickAction action 2).
 */
public final class DialogHolder {
    public final Dialog dialog;
    public final Owner owner;

    public static final class Owner {
        public final Activity activity;

        public Owner(Activity activity) {
            this.activity = activity;
        }
    }

    public DialogHolder(Dialog dialog, Activity ownerActivity) {
        this.dialog = dialog;
        this.owner = ownerActivity != null ? new Owner(ownerActivity) : null;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
