package unnamed;

import com.evbevan.mixia.MainActivity;

/**
 * Reports a failed preview on the UI thread. Kind 0: the loading dialog goes away, and the error is
 * shown unless it asks for a password (then the password dialog opens). Kind 1: there is too
 * little free space for the preview copy (needed and available sizes as text).
 */
public final class MessageTask implements Runnable {
    public final MainActivity activity;
    public final String message;
    public final String detail;
    public final int kind;

    public MessageTask(MainActivity activity, String message, int kind) {
        this(activity, message, null, kind);
    }

    public MessageTask(MainActivity activity, String message, String detail, int kind) {
        this.activity = activity;
        this.message = message;
        this.detail = detail;
        this.kind = kind;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        activity.dialogHelper.dismissProgress();
        if (this.kind == 1) {
            activity.dialogHelper.showMessageDialog("存储空间不足",
                    "预览至少需要 " + this.message + " 的可用空间，当前可用 " + this.detail + "。请清理手机存储后重试。", null);
            return;
        }
        String text = this.message;
        if (activity.handlePasswordError(text)) {
            return;
        }
        if (activity.handleArchiveError(text)) {
            return;
        }
        activity.dialogHelper.showMessageDialog("预览失败",
                text == null || text.trim().isEmpty() ? "无法读取压缩包内容" : text, null);
    }
}
