package unnamed;

import android.view.KeyEvent;

/**
 * Passes key events to the dialog's own dispatch and returns its result.
 */
public final class KeyEventForwarder implements KeyEventHandler {
    public final ThemedDialog dialog;

    @Override
    public final boolean onKeyEvent(KeyEvent value) {
        return this.dialog.superDispatchKeyEvent(value);
    }

    public KeyEventForwarder(ThemedDialog dialog) {
       this.dialog = dialog;
    }
}
