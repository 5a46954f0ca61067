package unnamed;

import com.evbevan.mixia.MainActivity;

/**
 * Progress listener for one entry of a multi-entry extraction (nested preview). The entry's 0–100
 * progress is placed in its slice of the whole run, and status and messages go to the host's
 * progress dialog on the UI thread (BackgroundTask kind 4, CopyRunnable kind 14).
 */
public final class InsetsAnimationState implements ProgressListener {
    public final MainActivity host;
    public final CancellableOperation operation;
    public final int index;
    public final int total;
    public final String label;

    public InsetsAnimationState(MainActivity host, CancellableOperation operation, int index, int total, String label) {
        this.host = host;
        this.operation = operation;
        this.index = index;
        this.total = total;
        this.label = label;
    }

    @Override
    public void onProgress(int percent, String message) {
        int safeTotal = Math.max(1, total);
        int clamped = Math.max(0, Math.min(100, percent));
        int overall = (int) (((long) index * 100 + clamped) / safeTotal);
        host.runOnUiThread(new BackgroundTask(this, overall, message, label, 4));
    }

    @Override
    public void onMessage(String message) {
        host.runOnUiThread(new CopyRunnable(this, 14, message));
    }

    @Override
    public boolean isCancelled() {
        return operation != null && operation.isCancelled();
    }
}
