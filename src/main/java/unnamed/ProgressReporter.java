package unnamed;

import com.evbevan.mixia.service.ArchiveService;

/**
 * Reports a service job's progress straight to the job, the foreground notification and the
 * activity listeners (used where the service runs a job itself, as the TAR.ZST tree path does).
 * Mode 0 reports as given; other modes keep progress below 100 until the job finishes.
 */
public final class ProgressReporter implements ProgressListener {
    public final ArchiveService service;
    public final ArchiveJob job;
    public final int mode;

    public ProgressReporter(ArchiveService service, ArchiveJob job, int mode) {
        this.service = service;
        this.job = job;
        this.mode = mode;
    }

    public void reportProgress(int percent, String message) {
        int value = Math.max(0, Math.min(100, percent));
        if (mode != 0) {
            value = Math.min(99, value);
        }
        job.setProgress(value);
        if (message != null) {
            job.message = message;
        }
        service.updateForegroundNotification(job);
        service.postProgress(job, job.progress, job.message);
    }

    @Override
    public void onProgress(int percent, String message) {
        reportProgress(percent, message);
    }

    @Override
    public void onStatus(String status) {
        job.message = status;
        service.updateForegroundNotification(job);
        service.postProgress(job, job.progress, status);
    }

    @Override
    public void onMessage(String message) {
        onStatus(message);
    }

    @Override
    public boolean isCancelled() {
        return service.cancelled.get() || Thread.currentThread().isInterrupted();
    }
}
