package unnamed;

import android.window.BackEvent;
import android.window.OnBackAnimationCallback;

/**
 * Forwards platform predictive-back callbacks to the listener, wrapping each BackEvent in sa.
 */
public final class BackAnimationCallbackAdapter implements OnBackAnimationCallback {
    public final BackCallbackHost holder;
    public final StateListener delegate;

    public BackAnimationCallbackAdapter(BackCallbackHost callbackHost, StateListener stateListener) {
        this.holder = callbackHost;
        this.delegate = stateListener;
    }

    public final void onBackCancelled() {
        BackCallbackHost callbackHost = this.holder;
        // Cancel, progress and start are dropped while the host has no callback set. Invoke is
        // always forwarded.
        if (callbackHost.callback != null) {
            this.delegate.onCancelled();
        }
    }

    public final void onBackInvoked() {
        this.delegate.onInvoked();
    }

    public final void onBackProgressed(BackEvent backEvent) {
        BackCallbackHost callbackHost = this.holder;
        if (callbackHost.callback != null) {
            this.delegate.onProgressed(new sa(backEvent));
        }
    }

    public final void onBackStarted(BackEvent backEvent) {
        BackCallbackHost callbackHost = this.holder;
        if (callbackHost.callback != null) {
            this.delegate.onStarted(new sa(backEvent));
        }
    }
}
