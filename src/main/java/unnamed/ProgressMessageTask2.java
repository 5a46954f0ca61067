/*
 * Posts one fixed Chinese status message to the activity's dialog helper, chosen by actionType.
 * The messages are a storage check, low storage while compression goes on, a compression-failure
 * message, fast direct folder access, and streaming compression. Any other actionType treats the
 * task as cancelled: it clears lastPath, posts a refresh, shows a cancellation toast and clears
 * the stored paths.
 */
package unnamed;

import com.evbevan.mixia.MainActivity;

public final class ProgressMessageTask2 implements Runnable {
    public final int actionType;
    public final MainActivity activity;

    public ProgressMessageTask2(MainActivity activity, int actionType){
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.actionType) {
            case 0:
                this.activity.dialogHelper.postCopyNotice("正在检查存储空间...");
                break;
            case 1:
                this.activity.dialogHelper.postCopyNotice("存储空间不足，继续尝试压缩...");
                break;
            case 2:
                // Unlike the other cases, this one posts a titled message with a null third
                // argument instead of a short notice.
                this.activity.dialogHelper.postMessage("压缩失败", "无法创建压缩文件", (String) null);
                break;
            case 3:
                this.activity.dialogHelper.postCopyNotice("快速模式：直接访问文件夹");
                break;
            case 4:
                this.activity.dialogHelper.postCopyNotice("流式压缩模式...");
                break;
            default:
                // lastPath is cleared before the refresh is posted and before the paths are
                // cleared.
                this.activity.lastPath = null;
                this.activity.dialogHelper.postRefresh();
                Toaster.show(0, this.activity, "任务已取消");
                this.activity.clearPaths();
                break;
        }
    }
}
