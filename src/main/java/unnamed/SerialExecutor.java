/*
 * Runs submitted tasks one at a time on an underlying executor. Each task is wrapped in a
 * CopyRunnable and queued. scheduleNext hands the head of the queue to the executor and records it
 * as active, or clears active when the queue is empty.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

public final class SerialExecutor implements Executor {
    public Runnable active;
    public final Object lock;
    public final ArrayDeque tasks;
    public final Executor executor;

    public SerialExecutor(Executor executor) {
        this.lock = new Object();
        this.tasks = new ArrayDeque<>();
        this.executor = executor;
    }

    public final void scheduleNext() {
        synchronized (this.lock) {
            Runnable runnable = (Runnable) this.tasks.poll();
            this.active = runnable;
            if (runnable != null) {
                this.executor.execute(runnable);
            }
        }
    }

    @Override
    public final void execute(Runnable runnable) {
        synchronized (this.lock) {
            this.tasks.add(new CopyRunnable(this, 2, runnable));
            // A new task starts directly only when nothing is active. Otherwise it waits in the
            // queue.
            if (this.active == null) {
                this.scheduleNext();
            }
        }
    }
}
