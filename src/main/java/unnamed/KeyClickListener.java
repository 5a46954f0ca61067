/*
 * Runs a stored action when the Enter key is released on the view it listens to, and returns true
 * to consume that event. Any other key, and the Enter key's down event, return false, so normal
 * key handling continues. The stored kind only picks how the action is cast before it runs; every
 * kind runs it on the same key condition.
 */
package unnamed;

import android.view.KeyEvent;
import android.view.View;

public final class KeyClickListener implements View.OnKeyListener {
    public final int kind;
    public final Runnable action;

    public KeyClickListener(Runnable action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        int kind = this.kind;
        Runnable action = this.action;
        // Kinds 0 and 1 expect a PathCheckTask and every other kind any Runnable; a mismatched
        // action fails with ClassCastException.
        switch (kind) {
            case 0: {
                PathCheckTask pathCheckTask = (PathCheckTask) action;
                // Only the release (up action) of Enter triggers the task, so one press runs it
                // once rather than on both down and up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    pathCheckTask.run();
                    return true;
                }
                return false;
            }
            case 1: {
                PathCheckTask pathCheckTask = (PathCheckTask) action;
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    pathCheckTask.run();
                    return true;
                }
                return false;
            }
            default: {
                Runnable clickAction = action;
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    clickAction.run();
                    return true;
                }
                return false;
            }
        }
    }
}
