/*
 * Every predictive-back callback except onBackInvoked is forwarded only while the shared
 * BackCallbackHost still holds a non-null callback.
 */
package unnamed;

import android.window.BackEvent;
import android.window.OnBackAnimationCallback;

import androidx.activity.BackEventCompat;

import com.google.android.material.motion.MaterialBackHandler;

/**
 * Forwards platform predictive-back callbacks to the listener, wrapping each BackEvent in a BackEventCompat.
 */
public final class BackAnimationCallbackAdapter implements OnBackAnimationCallback {
    public final BackCallbackHost holder;
    public final MaterialBackHandler delegate;

    public BackAnimationCallbackAdapter(BackCallbackHost callbackHost, MaterialBackHandler stateListener) {
        this.holder = callbackHost;
        this.delegate = stateListener;
    }

    public final void onBackCancelled() {
        BackCallbackHost callbackHost = this.holder;
        if (callbackHost.callback != null) {
            this.delegate.cancelBackProgress();
        }
    }

    /**
     * Invoked without the host check, so the final back action reaches the handler even after the
     * host's callback has been cleared.
     */
    public final void onBackInvoked() {
        this.delegate.handleBackInvoked();
    }

    public final void onBackProgressed(BackEvent backEvent) {
        BackCallbackHost callbackHost = this.holder;
        if (callbackHost.callback != null) {
            this.delegate.updateBackProgress(new BackEventCompat(backEvent));
        }
    }

    public final void onBackStarted(BackEvent backEvent) {
        BackCallbackHost callbackHost = this.holder;
        if (callbackHost.callback != null) {
            this.delegate.startBackProgress(new BackEventCompat(backEvent));
        }
    }
}
