package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.Settings;

import java.io.File;

/** Dialog key handling, file paths behind URIs and the package-install permission. */
public class DialogUtils {

    public static void attachKeyListener(EmptyBackHandler handler, Dialog dialog) {
        DialogKeyUtils.attachKeyListener(handler, dialog);
    }

    public static void bindAction(EmptyBackHandler handler, Dialog dialog) {
        DialogKeyUtils.attachKeyListener(handler, dialog);
    }

    public static void attachBackHandler(EmptyBackHandler handler, Dialog dialog) {
        DialogKeyUtils.attachKeyListener(handler, dialog);
    }

    public static void setOnBackPressed(EmptyBackHandler handler, Dialog dialog) {
        DialogKeyUtils.attachKeyListener(handler, dialog);
    }

    /** True while the context's activity (if any) is neither finishing nor destroyed. */
    public static boolean isActivityAlive(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                Activity activity = (Activity) c;
                return !activity.isFinishing() && !activity.isDestroyed();
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return context != null;
    }

    /**
     * The local file behind a file URI or an external-storage document URI, or null when the URI
     * has no readable file behind it.
     */
    public static File resolveFileFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            String path = uri.getPath();
            return path == null ? null : new File(path);
        }
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        try {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String docId = DocumentsContract.isTreeUri(uri) && !DocumentsContract.isDocumentUri(context, uri)
                        ? DocumentsContract.getTreeDocumentId(uri)
                        : DocumentsContract.getDocumentId(uri);
                int colon = docId.indexOf(':');
                String volume = colon >= 0 ? docId.substring(0, colon) : docId;
                String rel = colon >= 0 ? docId.substring(colon + 1) : "";
                File base = "primary".equalsIgnoreCase(volume)
                        ? Environment.getExternalStorageDirectory()
                        : new File("/storage/" + volume);
                File file = rel.isEmpty() ? base : new File(base, rel);
                return file.exists() && file.canRead() ? file : null;
            }
        } catch (Exception ignored) {
            // Not a document URI this helper understands.
        }
        return null;
    }

    public static boolean canInstallPackages(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return true;
        }
        return context.getPackageManager().canRequestPackageInstalls();
    }

    /** Opens the system page where the user allows this app to install packages. */
    public static void requestInstallPermission(Activity activity) {
        ColorResources.showToast(0, activity, "请允许安装未知来源应用后重试");
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            ColorResources.showToast(0, activity, "无法打开安装权限设置");
        }
    }

    /** Drops install work directories left over from earlier installs before a new one starts. */
    public static void prepareInstall(Context context) {
        ApkInstallUtils.cleanupStaleCache(context);
    }

    /**
     * ApkInstallUtils.startInstall under the name the callers use: a plain APK goes to the system
     * installer, a bundle to a worker thread that reports to the callback until it ends.
     */
    public static void installFile(Activity activity, File file, ApiCallback callback) {
        ApkInstallUtils.startInstall(activity, file, callback);
    }
}
