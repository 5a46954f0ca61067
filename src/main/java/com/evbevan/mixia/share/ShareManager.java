package com.evbevan.mixia.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.evbevan.mixia.R;

import unnamed.DragController;
import unnamed.Toaster;

/**
 * Entry point for sharing the app. showShareDialog builds a dialog whose buttons each dismiss it
 * and then call one channel method. The QQ and Qzone methods delegate to QQShareHelper and the
 * WeChat methods to WeChatShareHelper. When a platform's SDK is not configured, or for QQ not
 * available, the channel shows a toast and opens the system share chooser instead. When the target
 * app is missing, it shows a toast and stops, with no fallback. The manager is a lazy singleton
 * that initializes itself the first time the dialog is shown, and it relies on the host Activity
 * passing onActivityResult through so QQ results arrive.
 */
public class ShareManager {
    
    private static final String TAG = "ShareManager";
    
    /**
     * Created on first getInstance through double-checked locking.
     */
    private static ShareManager instance;
    private boolean isInitialized = false;
    /**
     * Application context taken during init and handed to the SDK helpers.
     */
    private Context appContext;
    
    private ShareManager() {
    }
    
    public static ShareManager getInstance() {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * Runs once. Helpers are set up only for platforms whose ids are configured. isInitialized
     * becomes true even if a helper failed to start, so later failures surface through each
     * helper's own availability check.
     */
    public void init(Context context) {
        if (isInitialized) {
            return;
        }
        
        this.appContext = context.getApplicationContext();
        
        if (ShareConfig.isWeChatConfigured()) {
            WeChatShareHelper.getInstance().init(appContext);
        }
        
        if (ShareConfig.isQQConfigured()) {
            QQShareHelper.getInstance().init(appContext);
        }
        
        isInitialized = true;
    }
    
    /**
     * The host Activity must call this from its own onActivityResult, or QQ and Qzone callbacks
     * never fire.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ShareConfig.isQQConfigured()) {
            QQShareHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Opens the system chooser with plain text made of the title, description and download URL.
     * The subject and body repeat the ShareConfig title and description as literals, so changing
     * ShareConfig does not change this text. Any exception, such as no app able to handle the
     * intent, is logged and shown as a toast.
     */
    public void shareBySystem(Activity activity) {
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "密匣 - 手机解压缩神器");
            
            StringBuilder sb = new StringBuilder();
            sb.append("密匣 - 手机解压缩神器\n");
            sb.append("支持ZIP/RAR/7Z/MXA等多种格式，一键压缩解压，小巧好用！\n");
            sb.append("下载链接: ").append(ShareConfig.APP_DOWNLOAD_URL);
            
            intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            
            Intent chooser = Intent.createChooser(intent, "分享到");
            activity.startActivity(chooser);
        } catch (Exception e) {
            Log.e(TAG, "系统分享失败", e);
            Toaster.showToast(0, activity, "分享失败");
        }
    }
    
    /**
     * Falls back to system sharing when QQ is not configured or the SDK failed to start. A missing
     * QQ app only shows a toast.
     */
    public void shareToQQ(Activity activity) {
        QQShareHelper helper = QQShareHelper.getInstance();
        if (!ShareConfig.isQQConfigured() || !helper.isAvailable()) {
            Toaster.showToast(0, activity, "QQ分享功能暂未开放");
            shareBySystem(activity);
            return;
        }
        
        if (!helper.isQQInstalled(activity)) {
            Toaster.showToast(0, activity, "请先安装QQ");
            return;
        }
        
        // The callback posts its result to the Activity's UI thread.
        helper.shareToQQ(activity, new QQShareCallback(this, activity));
    }
    
    /**
     * Mirrors shareToQQ but goes through shareToQzone with a QzoneShareCallback.
     */
    public void shareToQzone(Activity activity) {
        QQShareHelper helper = QQShareHelper.getInstance();
        if (!ShareConfig.isQQConfigured() || !helper.isAvailable()) {
            Toaster.showToast(0, activity, "QQ空间分享功能暂未开放");
            shareBySystem(activity);
            return;
        }
        
        if (!helper.isQQInstalled(activity)) {
            Toaster.showToast(0, activity, "请先安装QQ");
            return;
        }
        
        helper.shareToQzone(activity, new QzoneShareCallback(this, activity));
    }
    
    /**
     * Unlike the QQ path, this checks only configuration before falling back. A missing app or a
     * failed send ends with a toast and no system share.
     */
    public void shareToWeChatSession(Activity activity) {
        if (!ShareConfig.isWeChatConfigured()) {
            Toaster.showToast(0, activity, "微信分享功能暂未开放");
            shareBySystem(activity);
            return;
        }
        
        WeChatShareHelper helper = WeChatShareHelper.getInstance();
        
        // Initializes the helper on demand when it has no API object, for example when init was
        // never called or WeChat was not set up at that point.
        if (helper.getWxApi() == null) {
            helper.init(activity.getApplicationContext());
        }
        
        if (!helper.isWXAppInstalled()) {
            Toaster.showToast(0, activity, "请先安装微信");
            return;
        }
        
        // The return value covers only whether the request was sent, not whether the user
        // completed the share.
        boolean sendReq = helper.shareToSession();
        
        if (!sendReq) {
            Toaster.showToast(0, activity, "分享失败，请重试");
        }
    }
    
    /**
     * Same as shareToWeChatSession, but it also requires a WeChat version that supports timeline
     * sharing and gives up with a toast otherwise.
     */
    public void shareToWeChatTimeline(Activity activity) {
        if (!ShareConfig.isWeChatConfigured()) {
            Toaster.showToast(0, activity, "微信分享功能暂未开放");
            shareBySystem(activity);
            return;
        }
        
        WeChatShareHelper helper = WeChatShareHelper.getInstance();
        
        if (helper.getWxApi() == null) {
            helper.init(activity.getApplicationContext());
        }
        
        if (!helper.isWXAppInstalled()) {
            Toaster.showToast(0, activity, "请先安装微信");
            return;
        }
        
        if (!helper.isTimelineSupported()) {
            Toaster.showToast(0, activity, "当前微信版本不支持朋友圈分享，请升级微信");
            return;
        }
        
        boolean sendReq = helper.shareToTimeline();
        
        if (!sendReq) {
            Toaster.showToast(0, activity, "分享失败，请重试");
        }
    }
    
    /**
     * Does nothing for a null or finishing Activity, so no dialog is attached to a window that is
     * closing. It initializes the manager on first use, passing the Activity, from which init
     * takes the application context.
     */
    public void showShareDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        
        if (!isInitialized) {
            init(activity);
        }
        
        DragController dialog = new DragController(activity);
        // Taps outside do not close the dialog; only the cancel button or a share choice does.
        dialog.setCanceledOnTouchOutside(false);
        
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.dialog_share, null);
        dialog.setContentView(dialogView);
        
        dialogView.findViewById(R.id.btn_share_wechat).setOnClickListener(v -> {
            // Each handler dismisses the dialog before sharing, so it is not left open over a
            // chooser or an SDK screen.
            dialog.dismiss();
            shareToWeChatSession(activity);
        });
        dialogView.findViewById(R.id.btn_share_timeline).setOnClickListener(v -> {
            dialog.dismiss();
            shareToWeChatTimeline(activity);
        });
        dialogView.findViewById(R.id.btn_share_qq).setOnClickListener(v -> {
            dialog.dismiss();
            shareToQQ(activity);
        });
        dialogView.findViewById(R.id.btn_share_qzone).setOnClickListener(v -> {
            dialog.dismiss();
            shareToQzone(activity);
        });
        dialogView.findViewById(R.id.btn_share_more).setOnClickListener(v -> {
            dialog.dismiss();
            shareBySystem(activity);
        });
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(v -> dialog.dismiss());
        
        dialog.show();
    }

    /**
     * Dismisses the given dialog and ignores the view argument.
     */
    public static void onCancelClick(DragController dialog, View view) {
        dialog.dismiss();
    }
}
