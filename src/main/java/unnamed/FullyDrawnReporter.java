package unnamed;

import androidx.activity.ComponentActivity;

/**
 * Reports the activity as fully drawn when invoked; always returns null.
 */
public final class FullyDrawnReporter implements InvokeCallback {
    public final ComponentActivity activity;

    public FullyDrawnReporter(ComponentActivity activity) {
        this.activity = activity;
    }

@Override
    public final Object invoke() {
        int reportFlag = ComponentActivity.s;
        activity.reportFullyDrawn();
        return null;
    }
}
