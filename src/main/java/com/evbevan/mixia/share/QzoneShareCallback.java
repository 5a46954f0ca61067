package com.evbevan.mixia.share;

import android.app.Activity;

import unnamed.Toaster;

/**
 * Callback for Qzone shares. It mirrors QQShareCallback but passes 3 for success, 2 for cancel and
 * 1 for error. All handling runs on the Activity's UI thread.
 */
class QzoneShareCallback implements QQShareHelper.ShareCallback {
    final ShareManager manager;

    final Activity activity;
    public QzoneShareCallback(ShareManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }
    public static void showSuccessToast(Activity activity) {
        Toaster.showToast(0, activity, "分享成功");
    }

    public static void showCancelToast(Activity activity) {
        Toaster.showToast(0, activity, "已取消分享");
    }
    @Override
    public void onSuccess() {
        activity.runOnUiThread(new ShareActionRunnable(activity,3));
    }

    @Override
    public void onCancel() {
        activity.runOnUiThread(new ShareActionRunnable(activity,2));
    }

    @Override
    public void onError(final String error) {
        activity.runOnUiThread(new ShareTextRunnable(activity,error,1));
    }

    public static void showErrorToast(Activity activity, String error) {
        Toaster.showToast(0, activity, "分享失败: " + error);
    }
}
