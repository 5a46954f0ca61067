/*
 * Registers a single back-invoked callback on a view's dispatcher and removes it later. The
 * callback field records whether one is currently registered. Because of that field, register does
 * nothing while it is set, and unregister clears it.
 */
package unnamed;

import android.view.View;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Objects;

public class BackInvokeHelper {
    public OnBackInvokedCallback callback;

    public OnBackInvokedCallback createCallback(StateListener stateListener) {
        // A null listener fails here with NullPointerException before it is wrapped.
        Objects.requireNonNull(stateListener);
        return new BackInvokeAction(1, stateListener);
    }

    public void register(StateListener stateListener, View view, boolean z) {
        OnBackInvokedDispatcher findOnBackInvokedDispatcher;
        if (this.callback == null && (findOnBackInvokedDispatcher = view.findOnBackInvokedDispatcher()) != null) {
            this.callback = createCallback(stateListener);
            // A true flag registers at the overlay priority 1000000; a false flag registers at the
            // default priority 0.
            findOnBackInvokedDispatcher.registerOnBackInvokedCallback(z ? 1000000 : 0, this.callback);
        }
    }

    public void unregister(View view) {
        OnBackInvokedDispatcher findOnBackInvokedDispatcher = view.findOnBackInvokedDispatcher();
        if (findOnBackInvokedDispatcher == null) {
            // With no dispatcher the field stays set, so later register calls keep being skipped.
            return;
        }
        findOnBackInvokedDispatcher.unregisterOnBackInvokedCallback(this.callback);
        this.callback = null;
    }
}
