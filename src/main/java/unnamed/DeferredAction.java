package unnamed;

import retrofit2.Call;

/**
 * An action kept for later, run when an operation is cancelled. Kind 8 cancels a Retrofit call
 * (the feedback upload) that has not finished yet.
 */
public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        if (this.kind == 8) {
            Call call = (Call) this.target;
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
        }
    }
}
