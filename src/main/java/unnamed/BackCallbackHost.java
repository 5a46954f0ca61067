package unnamed;

import android.window.OnBackInvokedCallback;

/**
 * Holds the back callback a predictive-back delegate has registered (null while none is).
 */
public class BackCallbackHost {
    public OnBackInvokedCallback callback;
}
