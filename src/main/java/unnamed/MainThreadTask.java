package unnamed;

import com.evbevan.mixia.service.ArchiveService;

import java.util.ArrayList;

/**
 * Posted by ArchiveService to the main thread. With a job: the job was cancelled, so its result
 * notification slot is cleared and the listeners are told (onTaskDone). Kind 1: the queue is empty
 * (onIdle). Kind 2: a running job was discarded, so the queue moves on to the next job.
 */
public final class MainThreadTask implements Runnable {
    public final ArchiveService service;
    public final ArchiveJob job;
    public final int kind;

    public MainThreadTask(ArchiveService service, ArchiveJob job) {
        this.service = service;
        this.job = job;
        this.kind = 0;
    }

    public MainThreadTask(ArchiveService service, int kind) {
        this.service = service;
        this.job = null;
        this.kind = kind;
    }

    @Override
    public void run() {
        ArrayList listeners = service.listeners;
        // Size is read once, like the other service callbacks.
        int size = listeners.size();
        switch (kind) {
            case 0: {
                ArchiveNotifier notifier = service.notificationHelper;
                if (notifier != null) {
                    notifier.manager.cancel(Math.abs(job.id.hashCode() % 1000) + 2000);
                }
                for (int i = 0; i < size; i++) {
                    ((ActivityCallbacks) listeners.get(i)).onTaskDone();
                }
                return;
            }
            case 1:
                for (int i = 0; i < size; i++) {
                    ((ActivityCallbacks) listeners.get(i)).onIdle();
                }
                return;
            default:
                service.startNextTask();
        }
    }
}
