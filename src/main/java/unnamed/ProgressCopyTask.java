/*
 * Posts a copy-completed progress update for a named file to the MainActivity dialog helper.
 */
package unnamed;

import com.evbevan.mixia.MainActivity;

public final class ProgressCopyTask implements Runnable {
    public final MainActivity activity;
    public final long total;
    public final long copied;
    public final String name;

    public ProgressCopyTask(MainActivity mainActivity, long total, long copied, String name) {
        this.activity = mainActivity;
        this.total = total;
        this.copied = copied;
        this.name = name;
    }

    @Override
    public final void run() {
        int percent = 100;
        // A zero or negative total counts as finished and avoids dividing by zero. For example, 30
        // of 120 bytes gives 25.
        if (this.total > 0) {
            percent = (int) ((this.copied * 100) / this.total);
        }
        MainActivity mainActivity = this.activity;
        // The percent is scaled with bounds 0 and 20, since Math.max(1, 20) is always 20.
        int progress = MainActivity.scaleProgress(percent, 0, Math.max(1, 20));
        mainActivity.dialogHelper.setProgress(progress, "复制完成: " + this.name);
    }
}
