/*
 * Reports a failed archive operation through the activity's dialog helper, with the integer mode
 * picking the dialog title and any extra steps. The preview modes (0, 7 and any value outside 0–8)
 * first post a refresh and give handlePasswordError the first chance at the message; a failure
 * dialog is posted only when that returns false.
 */
package unnamed;

import com.evbevan.mixia.MainActivity;

public final class ArchiveErrorTask implements Runnable {
    /**
     * Selects the branch in run: modes 1, 3, 4, 5, 6 and 8 post a dialog directly, mode 2 only
     * refreshes and tries the password path, and the rest go through the password check.
     */
    public final int mode;         // 运行模式
    public final MainActivity activity;
    public final String path;

    public ArchiveErrorTask(MainActivity activity, String path, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.path = path;
    }

    @Override
    public final void run() {
        int m = mode;
        String message = path;
        MainActivity activity = this.activity;
        switch (m) {
            default: {
                activity.dialogHelper.postRefresh();
                // A true result means the password handler took over this error, so no failure
                // dialog is shown.
                if (!activity.handlePasswordError(message))
                    activity.dialogHelper.postMessage("预览失败", message != null ? message : "Unable to read nested archive", null);
                return;
            }
            case 0: {
                activity.dialogHelper.postRefresh();
                if (!activity.handlePasswordError(message)) {
                    activity.dialogHelper.postMessage("预览失败", message, null);
                    // resetState2 runs only for errors not treated as password problems, after the
                    // dialog is queued.
                    activity.resetState2();
                }
                return;
            }
            case 1: {
                activity.dialogHelper.postMessage("解压失败", message, null);
                return;
            }
            case 2: {
                activity.dialogHelper.postRefresh();
                // The handler's result is ignored here, so an error that is not a password problem
                // shows no dialog in this mode.
                activity.handlePasswordError(message);
                return;
            }
            case 3: {
                // State is reset before the message is posted, the reverse of the order in modes 0
                // and 7.
                activity.resetState();
                activity.dialogHelper.postMessage("选中文件解压失败", message, null);
                return;
            }
            case 4: {
                activity.dialogHelper.postMessage("导出失败", message, null);
                return;
            }
            case 5: {
                activity.dialogHelper.postMessage("压缩失败", message, null);
                return;
            }
            case 6: {
                activity.dialogHelper.postMessage("解压失败", message, null);
                return;
            }
            case 7: {
                activity.dialogHelper.postRefresh();
                if (!activity.handlePasswordError(message)) {
                    activity.dialogHelper.postMessage("预览失败", message, null);
                    activity.resetState2();
                }
                return;
            }
            case 8: {
                activity.dialogHelper.postMessage("压缩失败", message, null);
                return;
            }
        }
    }
}
