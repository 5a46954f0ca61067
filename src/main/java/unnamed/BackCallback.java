package unnamed;

import android.app.Dialog;
import android.window.OnBackInvokedCallback;

/**
 * The back gesture of a dialog on API 33+: the handler may use it; otherwise the dialog is
 * cancelled, as the back key would.
 */
public final class BackCallback implements OnBackInvokedCallback {
    public final EmptyBackHandler handler;
    public final Dialog dialog;

    public BackCallback(EmptyBackHandler handler, Dialog dialog) {
        this.handler = handler;
        this.dialog = dialog;
    }

    @Override
    public void onBackInvoked() {
        if (handler != null && handler.handleBack()) {
            return;
        }
        dialog.cancel();
    }
}
