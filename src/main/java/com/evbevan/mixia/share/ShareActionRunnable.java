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
        // 0 and 1 are ShareManager$1 cancel and success, 2 is ShareManager$2 cancel. Any other
        // value falls through to ShareManager$2 success.
        switch (this.actionType) {
            case 0:
                ShareManager$1.showCancelToast(this.activity);
                return;
            case 1:
                ShareManager$1.showSuccessToast(this.activity);
                return;
            case 2:
                ShareManager$2.showCancelToast(this.activity);
                return;
            default:
                ShareManager$2.showSuccessToast(this.activity);
                return;
        }
    }
}
