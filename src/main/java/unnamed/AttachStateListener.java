/*
 * Waits for a view to be attached to a window, then unregisters itself and requests a fresh pass
 * of window insets for that view; detachment is ignored. Every mode value takes the same path, so
 * the listener acts once per registration.
 */
package unnamed;

import android.view.View;

import java.util.WeakHashMap;
import androidx.core.view.ViewCompat;

public final class AttachStateListener implements View.OnAttachStateChangeListener {

    /**
     * Selects a switch branch in each callback, but every branch runs the same code, so any int
     * gives the same behaviour.
     */
    public final int mode;

    public AttachStateListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        switch (mode) {
            case 0:
                onAttached(view);
                break;
            default:
                onAttached(view);
                break;
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        switch (mode) {
            case 0:
                onDetached(view);
                break;
            default:
                onDetached(view);
                break;
        }
    }

    private void onAttached(View view) {
        switch (mode) {
            case 0:
                // Removing itself before requesting insets makes this one-shot: later attaches of
                // the same view run nothing here unless the listener is added again.
                view.removeOnAttachStateChangeListener(this);
                WeakHashMap weakHashMap = ViewCompatRegistry.viewProperties;
                ViewCompat.requestApplyInsets(view);
                break;
            default:
                view.removeOnAttachStateChangeListener(this);
                WeakHashMap weakHashMap2 = ViewCompatRegistry.viewProperties;
                ViewCompat.requestApplyInsets(view);
                break;
        }
    }

    /**
     * Returns without work in every mode; a detach before the first attach leaves the listener
     * registered for that attach.
     */
    private void onDetached(View view) {
        switch (mode) {
            case 0:
                return;
            default:
                return;
        }
    }
}
