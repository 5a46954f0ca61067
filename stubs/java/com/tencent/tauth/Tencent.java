// Stand-in for the QQ Open SDK (com.tencent.tauth.Tencent), which no registry serves: answers
// isQQInstalled from the package manager and hands a share to QQ with an intent; QQ's reply comes
// back through onActivityResultData to the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.connect.common.UIListenerManager;
import com.tencent.open.log.SLog;

import java.util.ArrayList;

public class Tencent {
    private static final String TAG = "Tencent";

    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    public static final String PACKAGE_QQ = "com.tencent.mobileqq";
    public static final String PACKAGE_TIM = "com.tencent.tim";

    private static Tencent instance;
    private static boolean permissionGranted;

    private final String appId;
    private final Context context;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        if (appId == null || appId.isEmpty() || context == null) {
            SLog.e(TAG, "createInstance: appId or context is empty");
            return null;
        }
        if (instance == null || !appId.equals(instance.appId)) {
            instance = new Tencent(appId, context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** The user's consent to the SDK collecting data; shares are refused only in the log, as the SDK does. */
    public static void setIsPermissionGranted(boolean granted) {
        permissionGranted = granted;
        SLog.i(TAG, "setIsPermissionGranted: " + granted);
    }

    public static boolean isPermissionGranted() {
        return permissionGranted;
    }

    public String getAppId() {
        return appId;
    }

    private static boolean hasPackage(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String qqPackage(Context context) {
        if (hasPackage(context, PACKAGE_QQ)) {
            return PACKAGE_QQ;
        }
        if (hasPackage(context, PACKAGE_TIM)) {
            return PACKAGE_TIM;
        }
        return null;
    }

    public boolean isQQInstalled(Context context) {
        return qqPackage(context != null ? context : this.context) != null;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "mqqapi://share/to_fri", 0, params, listener, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "mqqapi://share/to_fri", 1, params, listener, REQUEST_QZONE_SHARE);
    }

    private void share(Activity activity, String base, int cflag, Bundle params, IUiListener listener, int requestCode) {
        if (!permissionGranted) {
            SLog.w(TAG, "share: permission not granted by setIsPermissionGranted");
        }
        String pkg = qqPackage(activity);
        if (pkg == null) {
            if (listener != null) {
                listener.onError(new UiError(-6, "\u6ca1\u6709\u5b89\u88c5\u624b\u673aQQ", null));
            }
            return;
        }
        Uri.Builder uri = Uri.parse(base).buildUpon()
                .appendQueryParameter("src_type", "app")
                .appendQueryParameter("version", "1")
                .appendQueryParameter("share_id", appId)
                .appendQueryParameter("cflag", String.valueOf(cflag))
                .appendQueryParameter("req_type", String.valueOf(params.getInt("req_type", 1)));
        appendIfSet(uri, "title", params.getString("title"));
        appendIfSet(uri, "description", params.getString("summary"));
        appendIfSet(uri, "url", params.getString("targetUrl"));
        appendIfSet(uri, "app_name", params.getString("appName"));
        ArrayList<String> images = params.getStringArrayList("imageUrl");
        if (images != null && !images.isEmpty()) {
            appendIfSet(uri, "image_url", String.join(";", images));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri.build());
        intent.setPackage(pkg);
        intent.putExtras(params);
        intent.putExtra("key_request_code", requestCode);
        UIListenerManager.getInstance().setListenerWithRequestcode(requestCode, listener);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            SLog.e(TAG, "share: QQ does not handle the share intent", e);
            UIListenerManager.getInstance().setListenerWithRequestcode(requestCode, null);
            if (listener != null) {
                listener.onError(new UiError(-6, "\u6253\u5f00\u624b\u673aQQ\u5931\u8d25", e.getMessage()));
            }
        }
    }

    private static void appendIfSet(Uri.Builder uri, String key, String value) {
        if (value != null && !value.isEmpty()) {
            uri.appendQueryParameter(key, value);
        }
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        SLog.i(TAG, "onActivityResultData requestCode: " + requestCode + " resultCode: " + resultCode);
        return UIListenerManager.getInstance().onActivityResult(requestCode, resultCode, data, listener);
    }
}
