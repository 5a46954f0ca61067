package unnamed;

/** Releases the progress dialogs' helper on the main thread (posted there from onDestroy). */
public final class PresenterTask implements Runnable {
    public final OpenTargetHelper presenter;
    public final int kind;

    public PresenterTask(OpenTargetHelper presenter, int kind) {
        this.presenter = presenter;
        this.kind = kind;
    }

    @Override
    public void run() {
        this.presenter.release();
    }
}
