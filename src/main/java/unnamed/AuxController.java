package unnamed;

import android.app.Activity;

/**
 * An extra helper bound to MainActivity for its lifetime; the activity detaches and releases it in
 * onDestroy. It only keeps the activity, so releasing it means forgetting the activity.
 */
public final class AuxController {
    public Activity activity;

    public AuxController(Activity activity) {
        this.activity = activity;
    }

    public final void detach() {
        this.activity = null;
    }

    public final void release() {
        detach();
    }
}
