/*
 * Abstract Runnable base that keeps a mutable timeout and callback for subclasses.
 */
package unnamed;

public abstract class TimedRunnable implements Runnable {
    public TaskCallback callback;
    public long timeout;

    public TimedRunnable(long timeout, TaskCallback callback) {
        this.timeout = timeout;
        this.callback = callback;
    }
}
