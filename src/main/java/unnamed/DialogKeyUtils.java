package unnamed;

import android.app.Dialog;

/** Routes a dialog's back key to a handler. */
public final class DialogKeyUtils {
    private DialogKeyUtils() {
    }

    public static void attachKeyListener(EmptyBackHandler handler, Dialog dialog) {
        if (dialog != null && handler != null) {
            dialog.setOnKeyListener(new BackKeyListener(handler));
        }
    }
}
