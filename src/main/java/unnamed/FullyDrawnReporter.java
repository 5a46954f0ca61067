/*
 * A Function0 that, when invoked, reports the held activity as fully drawn and returns null.
 */
package unnamed;

import androidx.activity.ComponentActivity;
import kotlin.jvm.functions.Function0;

public final class FullyDrawnReporter implements Function0 {
    public final ComponentActivity activity;

    public FullyDrawnReporter(ComponentActivity activity) {
        this.activity = activity;
    }

@Override
    public final Object invoke() {
        activity.reportFullyDrawn();
        return null;
    }
}
