/*
 * Detaches one back-press callback from its dispatcher on cancel. The callback leaves the
 * dispatcher's list and stops being the in-progress callback, and this handle is dropped from the
 * callback's own cancellables.
 */
package unnamed;

public final class OnBackPressedCancellable implements androidx.activity.Cancellable {
    public final BackPressedDispatcher dispatcher;
    public final BackPressedCallback callback;

    public OnBackPressedCancellable(final BackPressedDispatcher dispatcher, final BackPressedCallback callback) {
        Preconditions.checkNotNullParameter(callback, "onBackPressedCallback");
        this.dispatcher = dispatcher;
        this.callback = callback;
    }

    @Override
    public void cancel() {
        BackPressedCallback callback = this.callback;
        BackPressedDispatcher dispatcher = this.dispatcher;
        dispatcher.onBackPressedCallbacks.remove(callback);
        if (Preconditions.areEqual(dispatcher.inProgressCallback, callback)) {
            dispatcher.inProgressCallback = null;
        }
        callback.cancellables.remove(this);
        // The enabled-changed hook runs one last time and is then cleared, so it cannot run again
        // through this callback.
        ActionCallback invokeCallback = callback.enabledChangedCallback;
        if (invokeCallback != null) {
            invokeCallback.invoke();
        }
        callback.enabledChangedCallback = null;
    }
}
