/*
 * Mirrors the lifecycle events and maps each to the state a lifecycle is in after it: create and
 * stop give CREATED, start and pause give STARTED, resume gives RESUMED, destroy gives DESTROYED.
 */
package unnamed;

import androidx.lifecycle.Lifecycle;

public enum LifecycleEvent {
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY,
    ON_ANY;

    /**
     * Exposes the library's own Event companion under this enum.
     */
    public static final Lifecycle.Event.Companion Companion = Lifecycle.Event.Companion;

    public final Lifecycle.State getTargetState() {
        switch (this) {
            case ON_CREATE:
            case ON_STOP:
                return Lifecycle.State.CREATED;
            case ON_START:
            case ON_PAUSE:
                return Lifecycle.State.STARTED;
            case ON_RESUME:
                return Lifecycle.State.RESUMED;
            case ON_DESTROY:
                return Lifecycle.State.DESTROYED;
            // Only ON_ANY reaches here, since it stands for every event and has no single state.
            default:
                throw new IllegalArgumentException(this + " has no target state");
        }
    }
}
