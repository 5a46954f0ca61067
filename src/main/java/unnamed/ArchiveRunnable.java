/*
 * Runs one of three jobs chosen by mode, all on one ArchiveService and ArchiveJob. Mode 0 runs the
 * job on the current thread: it picks one of four service operations by the job's type and sends
 * failures and cancellation to the callback or to discardTask. Mode 1 and every other mode walk
 * the service's listeners and call onTaskUpdated or onTaskStarted on each. Mode 0 posts a mode-2
 * instance to service.mainHandler, so the start notice runs on that handler's thread. The
 * workerThread and cancelled fields are shared with the service.
 */
package unnamed;

import android.util.Log;

import com.evbevan.mixia.service.ArchiveService;

import java.util.ArrayList;

public final class ArchiveRunnable implements Runnable {
    public final int mode;
    public final ArchiveService service;
    public final ArchiveJob job;

    public ArchiveRunnable(ArchiveService service, ArchiveJob job, int mode) {
        this.mode = mode;
        this.service = service;
        this.job = job;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ArchiveService service = this.service;
                ArchiveJob job = this.job;
                // Publishes the running thread in service.workerThread. The finally block below
                // clears it only if it still points at this thread, and also clears the interrupt
                // status, so later work on this thread does not start interrupted.
                service.workerThread = Thread.currentThread();
                TempArtifactManager taskTempManager = TempArtifactManager.instance;
                // Tags the current thread with the job id; closing the scope restores the previous tag
                ScopedLocal scope;
                if (taskTempManager != null) {
                    String jobId = job.id;
                    ThreadLocal currentKey = (ThreadLocal) taskTempManager.threadLocalDir;
                    // The previous value is kept so the scope can put it back on close, which lets
                    // nested or reused threads keep their earlier tag.
                    String previousKey = (String) currentKey.get();
                    currentKey.set(jobId);
                    // Called with the job id before the task body runs; its return value is not
                    // used.
                    taskTempManager.getArtifactDir(jobId);
                    scope = new ScopedLocal(taskTempManager, previousKey);
                } else {
                    scope = null;
                }
                // Try-with-resources accepts a null resource and skips close for it, so the
                // no-manager case needs no separate branch.
                try (ScopedLocal ignore = scope) {
                    boolean hasPassword;
                    // The status is set before the start notice is posted, so listeners that run
                    // later on the handler thread see the job already updated.
                    job.setStatus(2);
                    service.mainHandler.post(new ArchiveRunnable(service, job, 2));
                    hasPassword = job.hasPassword();
                    // hasPassword is read once, here, and fixed into the callback for the whole
                    // run.
                    SavedStateController callback = new SavedStateController(service, job, hasPassword);
                    try {
                        try {
                            // Ordinals 0 to 3 select compress files, compress folder, extract, and
                            // extract split archive. Any other ordinal runs nothing but still goes
                            // through the cancellation check.
                            switch (ArchiveTypes.ordinal(job.type)) {
                                case 0:
                                    ArchiveService.compressFiles(job, callback);
                                    break;
                                case 1:
                                    service.compressFolder(job, callback);
                                    break;
                                case 2:
                                    service.extractArchive(job, callback);
                                    break;
                                case 3:
                                    ArchiveService.extractSplitArchive(job, callback);
                                    break;
                            }
                            // A cancelled job that returned without finishing is discarded rather
                            // than left as it is.
                            if (service.cancelled.get() && !job.isDone()) {
                                service.discardTask(job);
                            }
                        } catch (Exception e) {
                            Log.e("ArchiveService", "Task execution error", e);
                            // Cancellation takes priority over error reporting. onError fires only
                            // if the job is not already done, so a finished job is never reported
                            // as failed, and the message passed may be null.
                            if (service.cancelled.get()) {
                                service.discardTask(job);
                            } else {
                                if (!job.isDone())
                                    callback.onError(e.getMessage());
                            }
                        }
                    } finally {
                        if (service.workerThread == Thread.currentThread()) {
                            service.workerThread = null;
                            Thread.interrupted();
                        }
                    }
                }
                break;
            }
            case 1: {
                ArchiveService service = this.service;
                ArchiveJob job = this.job;
                ArrayList listeners = service.listeners;
                // The size is read once before the loop, so listeners added during the callbacks
                // are not visited in this pass.
                int size = listeners.size();
                int i = 0;
                while (i < size) {
                    Object listener = listeners.get(i);
                    i++;
                    ((ActivityCallbacks) listener).onTaskUpdated(job);
                }
                break;
            }
            // Reached by the mode-2 runnable posted in mode 0, and by any other mode value besides
            // 0 and 1.
            default: {
                ArchiveService service = this.service;
                ArchiveJob job = this.job;
                ArrayList listeners = service.listeners;
                int size = listeners.size();
                int i = 0;
                while (i < size) {
                    Object listener = listeners.get(i);
                    i++;
                    ((ActivityCallbacks) listener).onTaskStarted(job);
                }
                break;
            }
        }
    }
}
