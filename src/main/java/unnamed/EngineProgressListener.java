package unnamed;

import com.evbevan.mixia.MainActivity;

/**
 * Progress listener that shows engine progress in the host's progress dialog. A status text is
 * shown as it is; a raw engine message is formatted by MainActivity.formatStatus first
 * (BackgroundTask default kind).
 */
public final class EngineProgressListener implements ProgressListener {
    public final MainActivity host;
    public final CancellableOperation operation;
    public volatile int lastProgress;

    public EngineProgressListener(MainActivity host, CancellableOperation operation) {
        this.host = host;
        this.operation = operation;
    }

    @Override
    public void onProgress(int percent, String message) {
        lastProgress = Math.max(0, Math.min(100, percent));
        host.runOnUiThread(new BackgroundTask(this, lastProgress, null, message, 5));
    }

    @Override
    public void onStatus(String status) {
        host.runOnUiThread(new BackgroundTask(this, lastProgress, status, status, 5));
    }

    @Override
    public boolean isCancelled() {
        return operation != null && operation.isCancelled();
    }
}
