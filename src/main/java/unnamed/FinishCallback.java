package unnamed;

import android.app.Application;

/**
 * The two main-thread steps around an activity relaunch: kind 1 hands the relaunched token to
 * the RecreateCallbacks (first = callbacks, second = token); kind 2 unregisters the callbacks from
 * the application afterwards (first = application, second = callbacks).
 */
public final class FinishCallback implements Runnable {
    public final Object first;
    public final Object second;
    public final int kind;
    public final boolean flag;

    public FinishCallback(Object first, Object second, int kind, boolean flag) {
        this.first = first;
        this.second = second;
        this.kind = kind;
        this.flag = flag;
    }

    @Override
    public void run() {
        if (kind == 1) {
            ((RecreateCallbacks) first).currentlyRecreatingToken = second;
        } else {
            ((Application) first).unregisterActivityLifecycleCallbacks((RecreateCallbacks) second);
        }
    }
}
