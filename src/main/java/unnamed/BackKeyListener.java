/*
 * Passes the release of the Back key from a dialog to the back handler, and consumes the key only
 * when the handler reports that it handled it.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public final EmptyBackHandler backHandler;

    public BackKeyListener(EmptyBackHandler backHandler) {
        this.backHandler = backHandler;
    }

@Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Key-down events, other keys and a null event all return false without reaching the
        // handler.
        if (keyCode != KeyEvent.KEYCODE_BACK || event == null || event.getAction() != KeyEvent.ACTION_UP) return false;
        if (backHandler.handleBack()) {
            return true;
        }
        return false;
    }
}
