/*
 * Registers lifecycle callbacks on one activity after checking both arguments for null; the
 * callbacks then receive only that activity's events.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;

public abstract class LifecycleUtils {
    public static final void registerCallback(Activity activity, Application.ActivityLifecycleCallbacks callback) {
        Preconditions.checkNotNullParameter(activity, "activity");
        Preconditions.checkNotNullParameter(callback, "callback");
        activity.registerActivityLifecycleCallbacks(callback);
    }
}
