/*
 * Registers a back callback with the owning dialog's dispatcher when a view is attached to a
 * window, and unregisters it when the view is detached. The registered flag keeps registration to
 * once per attachment. Any RuntimeException from the dispatcher is swallowed, and a failed
 * register leaves the flag false.
 */
package unnamed;

import android.view.View;

public final class BackCallbackAttachListener implements View.OnAttachStateChangeListener {
    public final GeneralDialog owner;
    public final BackCallback callback;
    public boolean registered;
    
    public BackCallbackAttachListener(GeneralDialog o, BackCallback cb) {
        owner = o;
        callback = cb;
        registered = false;
    }
    
    @Override
    public void onViewAttachedToWindow(View v) {
        if (registered) {
            return;
        }
        try {
            owner.getOnBackInvokedDispatcher().registerOnBackInvokedCallback(0, callback);
            registered = true;
        } catch (RuntimeException e) {}
    }
    
    @Override
    public void onViewDetachedFromWindow(View v) {
        if (registered) {
            try {
                owner.getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(callback);
            } catch (RuntimeException e) {}
            registered = false;
        }
        // The listener removes itself after the first detach, so a later reattach of the view does
        // not register the callback again.
        v.removeOnAttachStateChangeListener(this);
    }
}
