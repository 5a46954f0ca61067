package unnamed;

/** Told when a dialog or screen is shown, paused and dismissed. */
public interface LifecycleCallback {
    void onShow();

    void onPause();

    void onDismiss();
}
