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
        // 0 goes to ShareManager$1. Every other value, including unexpected ones, goes to
        // ShareManager$2.
        switch (this.actionType) {
            case 0:
                ShareManager$1.showErrorToast(this.activity, this.text);
                return;
            default:
                ShareManager$2.showErrorToast(this.activity, this.text);
                return;
        }
    }
}
