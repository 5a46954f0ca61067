package unnamed;

import com.evbevan.mixia.MainActivity;

/**
 * The retry action of a nested preview that needed the parent archive's password: once the
 * password has been entered, opens the nested archive again.
 */
public final class PasswordRetryListener implements Runnable {
    public final MainActivity activity;
    public final NestedPreviewRequest request;
    public final int kind;

    public PasswordRetryListener(MainActivity activity, NestedPreviewRequest request, int kind) {
        this.activity = activity;
        this.request = request;
        this.kind = kind;
    }

    @Override
    public void run() {
        this.activity.openNestedPreview(this.request);
    }
}
