package unnamed;

/**
 * Callbacks the archive service sends, on the main thread, to the activities registered in its
 * listener list (ArchiveServiceConnector and ArchiveServiceConnection register them). MainActivity
 * implements them.
 */
public interface ActivityCallbacks {
    /** Progress of the running job (BackgroundTask, posted by ArchiveService.postProgress). */
    void onProgress(ArchiveJob job, int progress, String message);

    /** A job has started (ArchiveRunnable). */
    void onTaskStarted(ArchiveJob job);

    /** A job has finished (ArchiveRunnable, posted by ArchiveService.finishTask). */
    void onTaskUpdated(ArchiveJob job);

    /** A job has failed; the message is the error (BackgroundTask2, posted by ArchiveService.failExport). */
    void onEvent(ArchiveJob job, String message);

    /** The queue is empty (ArchiveService.startNextTask). */
    void onIdle();

    /** A job was cancelled (ArchiveService.discardTask). */
    void onTaskDone();
}
