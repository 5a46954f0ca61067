/*
 * Limits how many worker loops run at once on top of a wrapped coroutine dispatcher. dispatch
 * queues each task and, if a slot is free, claims it and schedules this object on the wrapped
 * dispatcher. run then drains the shared queue. A worker gives up its slot only after finding the
 * queue empty while holding the lock.
 */
package unnamed;

public final class LimitedParallelDispatcher extends kotlinx.coroutines.CoroutineDispatcher implements Runnable, DelaySupport {

    /**
     * Counts worker loops that are scheduled or running. It changes only under lock, and is
     * volatile so the unlocked check in dispatch sees recent values.
     */
    private volatile int runningWorkers;

    public final kotlinx.coroutines.CoroutineDispatcher dispatcher;

    public final int parallelism;

    public final TaskQueue queue;

    public final Object lock;

    public LimitedParallelDispatcher(kotlinx.coroutines.CoroutineDispatcher dispatcher, int parallelism) {
        this.dispatcher = dispatcher;
        this.parallelism = parallelism;
        if (!(dispatcher instanceof DelaySupport)) {
            // Touches the default delay holder when the wrapped dispatcher has no delay support.
            int defaultDelay = DefaultDelayHolder.value;
        }
        this.queue = new TaskQueue();
        this.lock = new Object();
    }

    @Override
    public final void dispatch(kotlin.coroutines.CoroutineContext context, Runnable block) {
        queue.addLast(block);
        // Skips the lock when all slots are taken, and the queued task is left for a running
        // worker.
        if (runningWorkers >= parallelism)
            return;
        synchronized (lock) {
            // Rechecked under the lock, because another thread may have taken the last slot in
            // between.
            if (runningWorkers >= parallelism) return;
            ++runningWorkers;
        }
        dispatcher.dispatch(this, this);
    }

    @Override
    public final void run(){
        while (true) {
            int processedCount = 0;
            while (true) {
                Runnable task = (Runnable) queue.removeFirstOrNull();
                if (task == null) break;
                try {
                    task.run();
                } catch (Throwable throwable) {
                    FileArchiveUtils.handleCoroutineException(kotlin.coroutines.EmptyCoroutineContext.INSTANCE, throwable);
                }
                // After 16 tasks the worker reschedules itself and returns without giving up its
                // slot, so the slot passes to the new dispatch.
                if (++processedCount >= 16 && dispatcher.isDispatchNeeded(this)) {
                    dispatcher.dispatch(this, this);
                    return;
                }
            }
            // The decrement and the empty check happen together under the lock, so a task queued
            // just as this worker stops is picked up rather than stranded.
            synchronized (lock) {
                runningWorkers--;
                if (queue.getSize() == 0) return;
                runningWorkers++;
            }
        }
    }
}
