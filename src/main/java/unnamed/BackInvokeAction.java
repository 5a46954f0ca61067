package unnamed;

import android.window.OnBackInvokedCallback;

/**
 * OnBackInvokedCallback needs API 33. The target type depends on actionId: DialogDelegate,
 * StateListener, InvokeCallback, else Runnable.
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
            case 0:
                ((DialogDelegate) this.target).onBackPressed();
                return;
            case 1:
                ((StateListener) this.target).onStart();
                return;
            case 2:
                InvokeCallback onBackInvoked = (InvokeCallback) this.target;
                // The callback is checked for null before it is invoked.
                Preconditions.checkNotNull(onBackInvoked, "$onBackInvoked");
                onBackInvoked.invoke();
                return;
            default:
                ((Runnable) this.target).run();
        }
    }
}
