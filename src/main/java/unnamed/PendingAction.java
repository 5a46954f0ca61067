package unnamed;

/** Holds one action to run later (once); DispatchRunnable kind 5 runs and clears it. */
public class PendingAction {
    public Runnable pendingAction;

    public PendingAction(Runnable pendingAction) {
        this.pendingAction = pendingAction;
    }
}
