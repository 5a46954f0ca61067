package unnamed;

import com.evbevan.mixia.MainActivity;

/**
 * Shows which of several entries is being handled, on the UI thread. Kind 0 is extracting the
 * selected entries of a preview, kind 1 is loading the entries of a nested archive.
 */
public final class ShowProgressRunnable implements Runnable {
    public final String entryPath;
    public final int index;
    public final int total;
    public final int kind;
    public final MainActivity activity;

    public ShowProgressRunnable(String entryPath, int index, int total, int kind, MainActivity activity) {
        this.entryPath = entryPath;
        this.index = index;
        this.total = total;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        String name = MainActivity.lastPathSegment(entryPath);
        int safeTotal = Math.max(1, total);
        int percent = (int) ((long) Math.max(0, Math.min(index, safeTotal)) * 100 / safeTotal);
        String prefix = kind == 0 ? "正在解压" : "正在加载";
        activity.dialogHelper.setProgress(percent, prefix + " (" + (index + 1) + "/" + total + "): " + name);
    }
}
