/*
 * Adapter that lets KeyEventDispatcher reach a ThemedDialog: each key event is forwarded to the
 * dialog's own superDispatchKeyEvent.
 */
package unnamed;

import android.view.KeyEvent;

import androidx.core.view.KeyEventDispatcher;

public final class KeyEventForwarder implements KeyEventDispatcher.Component {
    public final ThemedDialog dialog;

    @Override
    public final boolean superDispatchKeyEvent(KeyEvent value) {
        return this.dialog.superDispatchKeyEvent(value);
    }

    public KeyEventForwarder(ThemedDialog dialog) {
       this.dialog = dialog;
    }
}
