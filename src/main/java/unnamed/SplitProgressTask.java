package unnamed;

import com.evbevan.mixia.MainActivity;

/**
 * Shows, on the UI thread, which split volume is being copied into the cache and how far the copy
 * of all volumes has got.
 */
public final class SplitProgressTask implements Runnable {
    public final MainActivity activity;
    public final long totalBytes;
    public final long doneBytes;
    public final int partIndex;
    public final int totalParts;
    public final String partName;

    public SplitProgressTask(MainActivity activity, long totalBytes, long doneBytes, int partIndex, int totalParts, String partName) {
        this.activity = activity;
        this.totalBytes = totalBytes;
        this.doneBytes = doneBytes;
        this.partIndex = partIndex;
        this.totalParts = totalParts;
        this.partName = partName;
    }

    @Override
    public void run() {
        int percent = this.totalBytes > 0
                ? (int) Math.min(100L, this.doneBytes * 100L / this.totalBytes)
                : (this.totalParts > 0 ? (this.partIndex - 1) * 100 / this.totalParts : 0);
        this.activity.dialogHelper.setProgress(percent,
                "正在复制分卷 (" + this.partIndex + "/" + this.totalParts + "): " + this.partName);
    }
}
