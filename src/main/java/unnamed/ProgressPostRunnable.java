package unnamed;

import com.evbevan.mixia.MainActivity;

/**
 * Posted to the main thread around an install. kind 0: the install starts and the callback shows
 * the first step; kind 1: the attempt ended (success, cancel or failure): the waiting dialog
 * closes and the callback's operation is released.
 */
public final class ProgressPostRunnable implements Runnable {
    public final ApiCallback callback;
    public final int kind;

    public ProgressPostRunnable(ApiCallback callback, int kind) {
        this.callback = callback;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                new UiUpdateTask(callback, 0, "正在准备安装...", 0).run();
                return;
            default:
                if (callback.activity instanceof MainActivity) {
                    ((MainActivity) callback.activity).dialogHelper.hideProgress();
                    ((MainActivity) callback.activity).releaseTask((CancellableOperation) callback.operation);
                }
                return;
        }
    }
}
