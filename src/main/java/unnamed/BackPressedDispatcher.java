package unnamed;

import java.util.ArrayDeque;

/**
 * The state of an OnBackPressedDispatcher that OnBackPressedCancellable edits: the registered
 * callbacks and the one whose back gesture is in progress.
 */
public class BackPressedDispatcher {
    public final ArrayDeque onBackPressedCallbacks = new ArrayDeque();
    public BackPressedCallback inProgressCallback;
}
