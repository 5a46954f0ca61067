package unnamed;

import androidx.collection.SimpleArrayMap;

/** Callers waiting on a font request in flight, by request key; guarded by lock. */
public final class PendingWaiters {
    public static final Object lock = new Object();
    public static final SimpleArrayMap waiters = new SimpleArrayMap();

    private PendingWaiters() {
    }
}
