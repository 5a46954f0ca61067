/*
 * Wraps a ProgressListener and remaps progress into one of two bands. Mode 0 maps 0–100 onto
 * 45–99, and any other mode maps it onto 0–45, so the two modes cover adjacent parts of one range.
 * Completion, message and error calls pass through unchanged in both modes. Cancellation is read
 * from the delegate, and a null delegate counts as not cancelled.
 */
package unnamed;

/**
 * 进度监听器包装类，用于调整进度范围
 */
public final class ProgressListenerWrapper implements ProgressListener {
    public final int mode;
    public final ProgressListener delegate;

    public ProgressListenerWrapper(ProgressListener delegate, int mode) {
        this.mode = mode;
        this.delegate = delegate;
    }

    @Override
    public final void onComplete(String message) {
        switch (mode) {
            case 0:
                delegate.onComplete(message);
                return;
            default:
                delegate.onComplete(message);
                return;
        }
    }

    @Override
    public final void onProgress(int progress, String message) {
        switch (mode) {
            case 0:
                // Progress is clamped to 0–100, then scaled into 45–99 with integer division: 0
                // gives 45, 50 gives 45 + 27 = 72, and 100 gives 45 + 54 = 99.
                int adjustedProgress = 45 + Math.max(0, Math.min(100, progress)) * 54 / 100;
                int clampedProgress = Math.min(99, adjustedProgress);
                delegate.onProgress(clampedProgress, message);
                return;
            default:
                // The clamped value is scaled by 45/100 with truncation: 50 gives 22, 100 gives
                // 45, and 1 gives 0.
                int adjustedProgress1 = (int) ((long) Math.max(0, Math.min(100, progress)) * 45 / 100);
                delegate.onProgress(adjustedProgress1, message);
                return;
        }
    }

    @Override
    public final boolean isCancelled() {
        switch (mode) {
            case 0:
                ProgressListener listener = delegate;
                // Only this method checks the delegate for null; the other callbacks call it
                // directly.
                return listener != null && listener.isCancelled();
            default:
                ProgressListener wrapped = delegate;
                return wrapped != null && wrapped.isCancelled();
        }
    }

    @Override
    public final void onMessage(String message) {
        switch (mode) {
            case 0:
                delegate.onMessage(message);
                return;
            default:
                delegate.onMessage(message);
                return;
        }
    }

    @Override
    public final void onError(String error) {
        switch (mode) {
            case 0:
                delegate.onError(error);
                return;
            default:
                delegate.onError(error);
                return;
        }
    }
}
