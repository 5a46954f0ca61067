/*
 * Receives the platform's back-gesture callback and sends it to one target object. The actionId is
 * fixed at construction, and onBackInvoked casts the target to the matching type and makes one
 * call on it.
 */
package unnamed;

import android.app.Dialog;
import android.window.OnBackInvokedCallback;

import kotlin.jvm.functions.Function0;

/**
 * OnBackInvokedCallback needs API 33. The target type depends on actionId: Dialog,
 * StateListener, Function0, else Runnable.
 */
public final class BackInvokeAction implements OnBackInvokedCallback {
    public final int actionId;
    public final Object target;

    public BackInvokeAction(int actionId, Object target){
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onBackInvoked() {
        switch (this.actionId) {
            // Case 0 hands the gesture to the dialog's own back-press handling.
            case 0:
                ((Dialog) this.target).onBackPressed();
                return;
            case 1:
                ((StateListener) this.target).onStart();
                return;
            case 2:
                Function0 onBackInvoked = (Function0) this.target;
                // The Function0 case checks for null before invoking, so a missing function fails
                // here rather than inside invoke.
                Preconditions.checkNotNull(onBackInvoked, "$onBackInvoked");
                onBackInvoked.invoke();
                return;
            default:
                ((Runnable) this.target).run();
        }
    }
}
