package com.evbevan.mixia.share;

import android.app.Activity;

// 按类型分派 ShareManager 的回调动作
public final class ShareActionRunnable implements Runnable {
    /**
     * Selects which toast run shows; see the mapping in run.
     */
    public final int actionType;
    public final Activity activity;

    public ShareActionRunnable(Activity activity, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // 0 and 1 are QQShareCallback cancel and success, 2 is QzoneShareCallback cancel. Any other
        // value falls through to QzoneShareCallback success.
        switch (this.actionType) {
            case 0:
                QQShareCallback.showCancelToast(this.activity);
                return;
            case 1:
                QQShareCallback.showSuccessToast(this.activity);
                return;
            case 2:
                QzoneShareCallback.showCancelToast(this.activity);
                return;
            default:
                QzoneShareCallback.showSuccessToast(this.activity);
                return;
        }
    }
}
