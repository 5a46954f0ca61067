/*
 * Runnable that shows an error toast carrying the stored text on the stored activity, sending
 * action type 0 to the QQ callback and any other type to the Qzone one; all three fields are
 * final, so one instance always shows the same message.
 */
package com.evbevan.mixia.share;

import android.app.Activity;

// 按类型分派带文本的 ShareManager 错误提示
public final class ShareTextRunnable implements Runnable {
    public final int actionType;
    public final Activity activity;
    public final String text;

    public ShareTextRunnable(Activity activity, String text, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        // 0 goes to QQShareCallback. Every other value, including unexpected ones, goes to
        // QzoneShareCallback.
        switch (this.actionType) {
            case 0:
                QQShareCallback.showErrorToast(this.activity, this.text);
                return;
            default:
                QzoneShareCallback.showErrorToast(this.activity, this.text);
                return;
        }
    }
}
