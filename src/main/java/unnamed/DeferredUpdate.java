package unnamed;

/**
 * A progress-dialog update posted to OpenTargetHelper's main handler. Kind 0 releases the helper
 * (its owner is going away), kind 1 shows that the running job is being cancelled, and any other
 * kind closes the progress dialog before a result or error is shown.
 */
public final class DeferredUpdate implements Runnable {
    public final OpenTargetHelper helper;
    public final int kind;

    public DeferredUpdate(OpenTargetHelper helper, int kind) {
        this.helper = helper;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                helper.release();
                return;
            case 1:
                // The cancel button stays visible but can't be pressed twice.
                if (helper.cancelButton != null) {
                    helper.cancelButton.setEnabled(false);
                    helper.cancelButton.setAlpha(0.5f);
                }
                helper.setMessage("正在取消，正在删除本次生成的文件...");
                return;
            default:
                helper.hideProgress();
        }
    }
}
