/*
 * Maps one stage's progress onto an overall percentage for a SavedStateController and forwards
 * logs, errors, messages and cancellation checks unchanged.
 */
package unnamed;

public final class ProgressListenerAdapter implements ProgressListener {
    private final int stage;
    private final SavedStateController delegate;

    public ProgressListenerAdapter(SavedStateController delegate, int stage) {
        this.stage = stage;
        this.delegate = delegate;
    }

    @Override
    public void onProgress(int percent, String message) {
        switch (stage) {
            case 0: {
                // Stage 0 fills 0 to 45; input is clamped to 0..100, so 50 gives 22.
                int scaled = (int) Math.min(45L, (long) Math.max(0, Math.min(100, percent)) * 45L / 100L);
                delegate.onProgress(scaled, message);
                return;
            }
            case 1: {
                // Stage 1 fills 45 to 99: 50 gives 27, reported as 72, and 100 gives 54, reported
                // as 99.
                int scaled = (int) Math.min(54L, (long) Math.max(0, Math.min(100, percent)) * 54L / 100L);
                delegate.onProgress(Math.min(99, 45 + scaled), message);
                return;
            }
            case 2: {
                // Input is clamped to 99 before scaling by 55, so 99 gives 54 and reports 99, the
                // same ceiling as stage 1.
                int scaled = (int) Math.min(54L, (long) Math.max(0, Math.min(99, percent)) * 55L / 100L);
                delegate.onProgress(Math.min(99, 45 + scaled), message);
                return;
            }
            default: {
                // Not clamped: 50 reports 70 and 100 reports 100.
                int scaled = 40 + percent * 60 / 100;
                delegate.onProgress(scaled, message);
            }
        }
    }

    @Override
    public void onLog(String message) {
        delegate.onLog(message);
    }

    @Override
    public void onError(String message) {
        delegate.onError(message);
    }

    @Override
    public void onMessage(String message) {
        delegate.onMessage(message);
    }

    @Override
    public boolean isCancelled() {
        return delegate.isCancelled();
    }
}
