package com.evbevan.mixia.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Wraps the Tencent SDK for sharing to QQ friends and Qzone as a lazily created singleton. init
 * must run first: it creates the Tencent object, and each share method reports an error through
 * its callback without contacting the SDK until init has succeeded. Each share stores its listener
 * in one shared field. The host Activity must then pass its onActivityResult through, because that
 * is how the SDK result reaches the listener and from there the caller's ShareCallback.
 */
public class QQShareHelper {
    private static final String TAG = "QQShareHelper";
    
    private static QQShareHelper instance;
    private Tencent tencent;
    /**
     * Set true only when createInstance returned a non-null object. Once true, further init calls
     * return at once, so the first app id and context remain in use.
     */
    private boolean isInitialized = false;
    /**
     * Listener of the most recent share. Each share call replaces it, so a result that arrives
     * late for an older share goes to the newest callback.
     */
    private IUiListener shareListener;
    
    private QQShareHelper() {
    }
    
    public interface ShareCallback {
        void onSuccess();
        void onCancel();
        void onError(String error);
    }
    
    /**
     * Double-checked locking: the lock is taken only while instance is still null, and the inner
     * check stops two threads from each creating one.
     */
    public static QQShareHelper getInstance() {
        if (instance == null) {
            synchronized (QQShareHelper.class) {
                if (instance == null) {
                    instance = new QQShareHelper();
                }
            }
        }
        return instance;
    }

    /**
     * getPackageInfo throws when the package is absent. Every exception is caught and read as not
     * installed.
     */
    private boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Passes the application context instead of the caller's context. If the SDK throws,
     * isInitialized stays false and the next call to init tries again.
     */
    public void init(Context context) {
        if (isInitialized) {
            return;
        }
        
        try {
            String appId = ShareConfig.QQ_APP_ID;
            tencent = Tencent.createInstance(appId, context.getApplicationContext());
            isInitialized = (tencent != null);
        } catch (Exception e) {
            isInitialized = false;
            Log.e(TAG, "QQ SDK 初始化失败", e);
        }
    }
    
    public boolean isAvailable() {
        return isInitialized && tencent != null;
    }
    
    /**
     * Returns false whenever the SDK is unavailable, even if QQ is present. An exception or a
     * false result from the SDK's own check falls through to looking up the package names
     * directly.
     */
    public boolean isQQInstalled(Context context) {
        if (!isAvailable()) {
            Log.w(TAG, "isQQInstalled: QQ SDK not available");
            return false;
        }
        
        try {
            if (tencent.isQQInstalled(context)) {
                return true;
            }
        } catch (Exception e) {
            Log.w(TAG, "tencent.isQQInstalled 检测失败", e);
        }
        
        // Fall back to checking the QQ and TIM packages directly
        boolean qqInstalled = isPackageInstalled(context, "com.tencent.mobileqq");
        boolean timInstalled = isPackageInstalled(context, "com.tencent.tim");
        
        // Either app is enough, so a device with only TIM counts as having QQ.
        return qqInstalled || timInstalled;
    }
    
    /**
     * Does nothing until a share has set shareListener, so results that arrive before any share
     * are dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (tencent != null && shareListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, shareListener);
        }
    }
    
    /**
     * Converts SDK events into ShareCallback calls and accepts a null callback by doing nothing.
     * Warnings are logged only and never reach the callback.
     */
    private IUiListener createShareListener(final ShareCallback callback) {
        return new IUiListener() {
            @Override
            public void onComplete(Object response) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
            
            @Override
            public void onError(UiError uiError) {
                if (callback != null) {
                    // The fallback text is used only when uiError itself is null; a UiError whose
                    // errorMessage is null passes null through.
                    String errorMsg = uiError != null ? 
                            uiError.errorMessage : "未知错误";
                    callback.onError(errorMsg);
                }
            }
            
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onWarning(int code) {
                Log.w(TAG, "QQ分享警告: " + code);
            }
        };
    }
    
    /**
     * Shares the title, description and download URL from ShareConfig as a link to a QQ friend. A
     * null callback is allowed, and on the uninitialized path the error is reported synchronously.
     */
    public void shareToQQ(Activity activity, ShareCallback callback) {
        if (!isInitialized) {
            Log.w(TAG, "QQ SDK 未初始化");
            if (callback != null) {
                callback.onError("QQ分享功能暂未开放");
            }
            return;
        }
        
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", ShareConfig.SHARE_TITLE);
        params.putString("summary", ShareConfig.SHARE_DESC);
        params.putString("targetUrl", ShareConfig.APP_DOWNLOAD_URL);
        // The app name sent is the share title.
        params.putString("appName", ShareConfig.SHARE_TITLE);
        
        // Assigned before the SDK call so that the result passed back through onActivityResult
        // reaches this callback.
        shareListener = createShareListener(callback);
        
        tencent.shareToQQ(activity, params, shareListener);
    }
    
    /**
     * Same flow as shareToQQ, but routed to Qzone and without the appName entry.
     */
    public void shareToQzone(Activity activity, ShareCallback callback) {
        if (!isInitialized) {
            Log.w(TAG, "QQ SDK 未初始化");
            if (callback != null) {
                callback.onError("QQ空间分享功能暂未开放");
            }
            return;
        }
        
        Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", ShareConfig.SHARE_TITLE);
        params.putString("summary", ShareConfig.SHARE_DESC);
        params.putString("targetUrl", ShareConfig.APP_DOWNLOAD_URL);
        
        ArrayList<String> imageUrls = new ArrayList<>();
        if (!imageUrls.isEmpty()) {
            params.putStringArrayList("imageUrl", imageUrls);
        }
        
        shareListener = createShareListener(callback);
        
        tencent.shareToQzone(activity, params, shareListener);
    }
}
