/*
 * Thread whose behaviour is set by its constructor. The name constructor makes a timeout watchdog,
 * and the Runnable constructor makes a worker that lowers its priority before running the task.
 * The watchdog waits under TimeoutBase's shared lock for the next expired timeout, calls timedOut
 * outside the lock, and ends once the queue is empty.
 */
package unnamed;

import java.util.concurrent.locks.Lock;

public final class TimeoutWorkerThread extends Thread {
    public final int mode;

    public TimeoutWorkerThread(String str) {
        super(str);
        this.mode = 0;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // An interruption is swallowed and the outer loop goes back to waiting, so only an
                // empty queue ends the thread.
                while (true) {
                    try {
                        while (true) {
                            TimeoutBase.Companion.getClass();
                            Lock lock = TimeoutBase.access$getLock$cp();
                            // The same lock guards the wait and the head reset.
                            lock.lock();
                            TimeoutBase timeout;
                            try {
                                timeout = TimeoutQueue.awaitTimeout();
                                // The queue is empty again: stop this watchdog thread.
                                if (timeout == TimeoutBase.access$getHead$cp()) {
                                    TimeoutBase.access$setHead$cp((TimeoutBase) null);
                                    return;
                                }
                            } finally {
                                lock.unlock();
                            }
                            // timedOut runs after unlocking. A null result means nothing expired
                            // yet, so the loop waits again.
                            if (timeout != null) {
                                timeout.timedOut();
                            }
                        }
                    } catch (InterruptedException unused) {
                    }
                }
            default:
                // Priority 9 is set before the wrapped Runnable runs through super.run.
                android.os.Process.setThreadPriority(9);
                super.run();
                return;
        }
    }

    public TimeoutWorkerThread(Runnable runnable) {
        super(runnable);
        this.mode = 1;
    }
}
