/*
 * Follows one activity instance through its recreation using lifecycle events from every activity.
 * Destroying the watched instance clears the reference and sets destroyed, and starting it sets
 * started. When any activity pauses after the old instance was destroyed without having started
 * again, the helper is asked to queue the stop, and stopQueued makes sure this happens only once.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Watches the activity being recreated: once the old instance is destroyed without having been
 * started again, its pending stop is queued (RecreateHelper.queueOnStopIfNecessary).
 */
public final class RecreateCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object currentlyRecreatingToken;
    public Activity activity;
    /**
     * The hash code is saved at construction because the activity reference is cleared on destroy,
     * and the code is what gets passed to the helper.
     */
    public final int recreatingHashCode;
    public boolean started;
    public boolean destroyed;
    public boolean stopQueued;

    public RecreateCallbacks(Activity aboutToRecreate) {
        this.activity = aboutToRecreate;
        this.recreatingHashCode = aboutToRecreate.hashCode();
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity a) {
        if (activity == a) {
            started = true;
        }
    }

    @Override
    public void onActivityResumed(Activity a) {
    }

    @Override
    public void onActivityPaused(Activity a) {
        if (destroyed && !stopQueued && !started
                && RecreateHelper.queueOnStopIfNecessary(currentlyRecreatingToken, recreatingHashCode, a)) {
            stopQueued = true;
            // The token is dropped once the stop has been queued.
            currentlyRecreatingToken = null;
        }
    }

    @Override
    public void onActivityStopped(Activity a) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        if (activity == a) {
            activity = null;
            destroyed = true;
        }
    }
}
