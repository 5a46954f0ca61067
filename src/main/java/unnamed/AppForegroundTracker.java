package unnamed;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

/**
 * The whole app's lifecycle, counted over its activities (copy of the process lifecycle owner):
 * started and resumed activities are counted, and a short delay after the last one pauses or
 * stops, the app's lifecycle moves to ON_PAUSE / ON_STOP (DispatchRunnable kind 14).
 */
public final class AppForegroundTracker implements LifecycleOwner {
    public final LifecycleRegistry registry = new LifecycleRegistry(this);
    public int startCount;
    public int resumeCount;
    public boolean pendingResume = true;
    public boolean pendingPause = true;

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }
}
