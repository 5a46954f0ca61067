package unnamed;

/**
 * Posted to the progress helper's handler: kind 19 turns the progress dialog's button into a
 * cancel button that runs the given action.
 */
public final class DelegatingRunnable implements Runnable {
    public final OpenTargetHelper helper;
    public final int kind;
    public final Runnable action;

    public DelegatingRunnable(OpenTargetHelper helper, int kind, Runnable action) {
        this.helper = helper;
        this.kind = kind;
        this.action = action;
    }

    @Override
    public void run() {
        new ActionDispatchTask(helper, "取消", action, kind).run();
    }
}
