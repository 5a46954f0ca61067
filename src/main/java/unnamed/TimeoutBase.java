package unnamed;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The queue state of okio's AsyncTimeout that TimeoutWorkerThread reads: the shared lock, the
 * queue head and each node's next and deadline (private in okio, where timedOut is protected).
 */
public class TimeoutBase {
    public static final Object Companion = new Object();
    static final ReentrantLock lock = new ReentrantLock();
    static final Condition condition = lock.newCondition();
    static TimeoutBase head;
    TimeoutBase next;
    long timeoutAt;

    public static ReentrantLock access$getLock$cp() {
        return lock;
    }

    public static TimeoutBase access$getHead$cp() {
        return head;
    }

    public static void access$setHead$cp(TimeoutBase node) {
        head = node;
    }

    // Called by the watchdog once the deadline has passed.
    protected void timedOut() {
    }
}
