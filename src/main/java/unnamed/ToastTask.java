package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.evbevan.mixia.MainActivity;

/**
 * A UI-thread step of the main screen's jobs, chosen by kind. Most kinds show a short notice about
 * how the job reads its sources; kinds 2 and 3 open the remembered file chooser (built-in picker
 * or system document picker), and kinds 12 and 14 ask for storage access (all-files access from
 * API 30, the read/write permissions below it).
 */
public final class ToastTask implements Runnable {
    /** MainActivity's request codes for the storage access it asks for. */
    public static final int REQ_ALL_FILES = 2296;
    public static final int REQ_STORAGE = 100;

    public final MainActivity activity;
    public final int kind;

    public ToastTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 2:
                MainActivity.showFilePicker(activity);
                return;
            case 3:
                MainActivity.openDocumentPicker(activity);
                return;
            case 12:
                requestAllFilesAccess();
                return;
            case 14:
                ActivityCompat.requestPermissions(activity, new String[]{
                    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, REQ_STORAGE);
                return;
            default:
                String text = message(this.kind);
                if (text != null) {
                    Toaster.show(0, activity, text);
                }
                return;
        }
    }

    /** Opens the all-files access page for this app, or the general one where that is missing. */
    public final void requestAllFilesAccess() {
        if (Build.VERSION.SDK_INT < 30) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.setData(Uri.parse("package:" + this.activity.getPackageName()));
            this.activity.startActivityForResult(intent, REQ_ALL_FILES);
        } catch (Exception e) {
            this.activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), REQ_ALL_FILES);
        }
    }

    public static String message(int kind) {
        switch (kind) {
            case 0: return "无法读取压缩包";
            case 1: return "使用已缓存的文件";
            case 4: return "已取消";
            case 5: return "已取消";
            case 6: return "无法创建解压目录";
            case 7: return "正在边读取边解压...";
            case 8: return "直接读取源文件";
            case 9: return "无法直接读取源文件，正在复制到缓存...";
            case 10: return "正在复制文件到缓存...";
            case 11: return "正在复制文件到缓存...";
            case 13: return "正在复制文件...";
            case 16: return "正在准备压缩...";
            case 17: return "存储空间可能不足";
            case 18: return "正在复制文件夹到缓存...";
            case 19: return "直接读取源文件，无需复制";
            case 20: return "已复制到缓存";
            case 21: return "没有可压缩的文件";
            case 22: return "无法创建压缩文件";
            case 23: return "直接读取分卷文件";
            case 24: return "部分分卷无法直接读取，正在复制到缓存...";
            case 25: return "复制分卷失败";
            case 26: return "分卷已复制到缓存";
            case 27: return "无法创建解压目录";
            case 29: return "所选位置不是文件夹";
            default: return null;
        }
    }
}
