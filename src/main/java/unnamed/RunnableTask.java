/*
 * Wraps a Runnable with the timeout and callback held by TimedRunnable. run executes the wrapped
 * runnable, and toString shows its class, identity hex, timeout and callback.
 */
package unnamed;

public final class RunnableTask extends TimedRunnable {
    public final Runnable runnable;

    public RunnableTask(Runnable runnable, long j, TaskCallback timeoutListener) {
        super(j, timeoutListener);
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        try {
            this.runnable.run();
        } finally {
            this.callback.getClass();
        }
    }

    public final String toString() {
        Runnable runnable = this.runnable;
        return "Task[" + runnable.getClass().getSimpleName() + "@" + Toaster.getIdentityHex(runnable) + ", " + this.timeout + ", " + this.callback + "]";
    }
}
