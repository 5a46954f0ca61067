package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * The watchdog's wait on TimeoutBase's queue (okio's AsyncTimeout.awaitTimeout).
 */
public final class TimeoutQueue {
    static final long IDLE_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(60);
    static final long IDLE_TIMEOUT_NANOS = TimeUnit.MILLISECONDS.toNanos(IDLE_TIMEOUT_MILLIS);

    /**
     * Called with the lock held. Returns the first node whose deadline has passed, removed from the
     * queue; the head when the queue stayed empty for the idle time; else null.
     */
    public static TimeoutBase awaitTimeout() throws InterruptedException {
        TimeoutBase node = TimeoutBase.head.next;
        if (node == null) {
            long startNanos = System.nanoTime();
            TimeoutBase.condition.await(IDLE_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);
            if (TimeoutBase.head.next == null && System.nanoTime() - startNanos >= IDLE_TIMEOUT_NANOS) {
                return TimeoutBase.head;
            }
            return null;
        }
        long waitNanos = node.timeoutAt - System.nanoTime();
        if (waitNanos > 0) {
            TimeoutBase.condition.await(waitNanos, TimeUnit.NANOSECONDS);
            return null;
        }
        TimeoutBase.head.next = node.next;
        node.next = null;
        return node;
    }
}
