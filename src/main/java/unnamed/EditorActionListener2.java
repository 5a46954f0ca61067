/*
 * Treats the search, go and done IME actions, or an Enter key-down, as a submit: it runs the
 * action and consumes the event. kind is stored but never read.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** Runs the action when the keyboard's search, go or done key (or Enter) is pressed. */
public final class EditorActionListener2 implements TextView.OnEditorActionListener {
    public final Runnable action;
    public final int kind;

    public EditorActionListener2(Runnable action, int kind) {
        this.action = action;
        this.kind = kind;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the key-down counts, so one hardware Enter press, which also sends a key-up, runs
        // the action once.
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN;
        if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_DONE || enter) {
            action.run();
            return true;
        }
        // Returning false leaves every other action to the text view.
        return false;
    }
}
