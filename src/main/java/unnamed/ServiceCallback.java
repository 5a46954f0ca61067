package unnamed;

/**
 * The connector's own listener in ArchiveService's listener list. It lets the connector unbind
 * once the service's queue runs empty; the activities registered beside it handle the job events.
 */
public final class ServiceCallback implements ActivityCallbacks {
    public final ArchiveServiceConnector connector;

    public ServiceCallback(ArchiveServiceConnector connector) {
        this.connector = connector;
    }

    @Override
    public void onProgress(ArchiveJob job, int progress, String message) {
    }

    @Override
    public void onTaskStarted(ArchiveJob job) {
    }

    @Override
    public void onTaskUpdated(ArchiveJob job) {
    }

    @Override
    public void onEvent(ArchiveJob job, String message) {
    }

    /** No job is left: unbind on the main thread (DispatchRunnable 1), unless jobs wait to be sent. */
    @Override
    public void onIdle() {
        synchronized (connector.callbacks) {
            if (!connector.callbacks.isEmpty()) {
                return;
            }
        }
        connector.mainHandler.post(new DispatchRunnable(1, connector));
    }

    @Override
    public void onTaskDone() {
    }
}
