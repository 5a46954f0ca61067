/*
 * Builds an OnBackInvokedCallback from four back-gesture handlers after checking that each one is
 * non-null. The handlers are passed on to BackEventCallback in this order: started, progressed,
 * invoked, cancelled.
 */
package unnamed;

import android.window.OnBackInvokedCallback;
import kotlin.jvm.functions.Function0;

public final class BackCallbackFactory {

    /**
     * Shared instance; the class has no other fields, so one instance serves every caller.
     */
    public static final BackCallbackFactory INSTANCE = new BackCallbackFactory();

    public final OnBackInvokedCallback createOnBackInvokedCallback(
            Transformer onBackStarted,
            Transformer onBackProgressed,
            Function0 onBackInvoked,
            Function0 onBackCancelled) {
        Preconditions.checkNotNullParameter(onBackStarted, "onBackStarted");
        Preconditions.checkNotNullParameter(onBackProgressed, "onBackProgressed");
        Preconditions.checkNotNullParameter(onBackInvoked, "onBackInvoked");
        Preconditions.checkNotNullParameter(onBackCancelled, "onBackCancelled");
        return new BackEventCallback(onBackStarted, onBackProgressed, onBackInvoked, onBackCancelled);
    }
}
