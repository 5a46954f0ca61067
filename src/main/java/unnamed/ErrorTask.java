package unnamed;

import com.evbevan.mixia.MainActivity;

/**
 * Shows on the UI thread that a main-screen job failed: the progress dialog is reset and the error
 * dialog names the job (kind 0 preview, 1 extract, 2 compress files, 3 extract split volumes,
 * 4 compress a folder) with the exception's message.
 */
public final class ErrorTask implements Runnable {
    public final MainActivity activity;
    public final Exception error;
    public final int kind;

    public ErrorTask(MainActivity activity, Exception error, int kind) {
        this.activity = activity;
        this.error = error;
        this.kind = kind;
    }

    @Override
    public final void run() {
        OpenTargetHelper helper = this.activity.dialogHelper;
        if (helper == null) {
            Toaster.show(1, this.activity, title(this.kind) + ": " + describe(this.error));
            return;
        }
        helper.reset();
        helper.showError(title(this.kind), describe(this.error), null);
    }

    public static String title(int kind) {
        switch (kind) {
            case 0: return "预览失败";
            case 1: return "解压失败";
            case 2: return "压缩失败";
            case 3: return "分卷解压失败";
            default: return "压缩文件夹失败";
        }
    }

    public static String describe(Exception error) {
        if (error == null) {
            return "未知错误";
        }
        String message = error.getMessage();
        return message == null || message.trim().isEmpty() ? error.getClass().getSimpleName() : message;
    }
}
