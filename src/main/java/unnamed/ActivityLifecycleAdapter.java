/*
 * Supplies default Application.ActivityLifecycleCallbacks handlers whose only work is to pass each
 * required argument to Preconditions.requireNonNull, so a subclass overrides just the lifecycle
 * events it needs. The savedInstanceState bundle of onActivityCreated is not checked, because it
 * is null when an activity starts without saved state.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public abstract class ActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Preconditions.requireNonNull(activity, "activity");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Preconditions.requireNonNull(activity, "activity");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Preconditions.requireNonNull(activity, "activity");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Preconditions.requireNonNull(activity, "activity");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Preconditions.requireNonNull(activity, "activity");
        // Unlike savedInstanceState, outState is checked as well, since the system passes a bundle
        // for state to be written into.
        Preconditions.requireNonNull(outState, "outState");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Preconditions.requireNonNull(activity, "activity");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Preconditions.requireNonNull(activity, "activity");
    }
}
