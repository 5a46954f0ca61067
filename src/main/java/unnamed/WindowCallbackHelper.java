/*
 * Static forwarders that call Window.Callback's SearchEvent and typed action-mode methods on the
 * given callback; obj must be non-null.
 */
package unnamed;

import android.view.ActionMode;
import android.view.SearchEvent;
import android.view.Window;

public abstract class WindowCallbackHelper {
    public static boolean onSearchRequested(Window.Callback obj, SearchEvent searchEvent) {
        return obj.onSearchRequested(searchEvent);
    }

    public static ActionMode onWindowStartingActionMode(Window.Callback obj, ActionMode.Callback callback, int i) {
        return obj.onWindowStartingActionMode(callback, i);
    }
}
