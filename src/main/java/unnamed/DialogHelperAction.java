package unnamed;

/**
 * Posted to the progress helper's handler: kind 0 releases the helper, 1 shows that the job is
 * being cancelled, any other kind closes the progress dialog (as DeferredUpdate does).
 */
public final class DialogHelperAction implements Runnable {
    public final OpenTargetHelper helper;
    public final int kind;

    public DialogHelperAction(OpenTargetHelper helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public void run() {
        new DeferredUpdate(helper, kind).run();
    }
}
