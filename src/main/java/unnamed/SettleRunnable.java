package unnamed;

import android.view.View;

import androidx.core.view.ViewCompat;

/**
 * Runs on each animation frame while a swiped view settles; once it rests, a dismissed view is
 * reported to the behaviour's listener.
 */
public final class SettleRunnable implements Runnable {
    public final SwipeBehavior behavior;
    public final View view;
    public final boolean dismiss;

    public SettleRunnable(SwipeBehavior behavior, View view, boolean dismiss) {
        this.behavior = behavior;
        this.view = view;
        this.dismiss = dismiss;
    }

    @Override
    public final void run() {
        if (this.behavior.a != null && this.behavior.a.continueSettling(true)) {
            ViewCompat.postOnAnimation(this.view, this);
        } else if (this.dismiss && this.behavior.listener != null) {
            this.behavior.listener.onDismiss(this.view);
        }
    }
}
