/*
 * Two-stage launcher for extracting split volumes. Mode 0 computes the total size of the files and
 * asks the activity to ensure enough free space, passing a mode 1 copy of itself as the
 * continuation. Mode 1 shows the progress dialog and starts a BackgroundTask on a new thread with
 * a fresh result holder, the files and the start index.
 */
package unnamed;

import com.evbevan.mixia.MainActivity;

import java.util.ArrayList;

public final class SplitArchiveTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final ArrayList files;
    public final int startIndex;

    public SplitArchiveTask(MainActivity mainActivity, ArrayList files, int startIndex, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.files = files;
        this.startIndex = startIndex;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                this.activity.ensureFreeSpace(new SplitArchiveTask(this.activity, this.files, this.startIndex, 1), this.activity.calculateTotalSize(this.files));
                break;
            }
            default: {
                this.activity.dialogHelper.showProgress("正在解压分卷", null);
                this.activity.dialogHelper.setProgressMessage("准备中...");
                new Thread(new BackgroundTask(this.activity, this.activity.createResultHolder(), this.files, this.startIndex)).start();
                break;
            }
        }
    }
}
