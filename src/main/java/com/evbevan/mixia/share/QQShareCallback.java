package com.evbevan.mixia.share;

import android.app.Activity;

import unnamed.Toaster;

/**
 * Callback for QQ friend shares. Each outcome is posted to the Activity's UI thread with codes 1
 * for success, 0 for cancel and 0 for error. QzoneShareCallback uses different codes for the same
 * outcomes.
 */
class QQShareCallback implements QQShareHelper.ShareCallback {
    final ShareManager manager;

    final Activity activity;

    public QQShareCallback(ShareManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }
    public static void showCancelToast(Activity activity) {
        Toaster.showToast(0, activity, "已取消分享");
    }

    public static void showErrorToast(Activity activity, String error) {
        Toaster.showToast(0, activity, "分享失败: " + error);
    }

    public static void showSuccessToast(Activity activity) {
        Toaster.showToast(0, activity, "分享成功");
    }
    @Override
    public void onSuccess() {
        activity.runOnUiThread(new ShareActionRunnable(activity,1));
    }

    @Override
    public void onCancel() {
        activity.runOnUiThread(new ShareActionRunnable(activity,0));
    }

    @Override
    public void onError(final String error) {
        activity.runOnUiThread(new ShareTextRunnable(activity,error,0));
    }

}
