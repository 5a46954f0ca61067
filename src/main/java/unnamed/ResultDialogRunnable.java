package unnamed;

import com.evbevan.mixia.MainActivity;

/**
 * Tells the user, on the UI thread, the notice that came with the chosen output location (for
 * example that a fallback folder is used). The job goes on, so it is a long toast and not a dialog
 * that would replace the progress dialog. Kind is where it came from: 0 extract, 1 compress files,
 * 2 extract split volumes, 3 compress a folder, 4 extract selected entries.
 */
public final class ResultDialogRunnable implements Runnable {
    public final MainActivity activity;
    public final ExtractResult result;
    public final int kind;

    public ResultDialogRunnable(MainActivity activity, ExtractResult result, int kind) {
        this.activity = activity;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void run() {
        String notice = (String) result.notice;
        if (notice == null || notice.trim().isEmpty()) {
            return;
        }
        String prefix = kind == 1 || kind == 3 ? "压缩输出：" : "解压输出：";
        Toaster.show(1, activity, prefix + notice.trim());
    }
}
