package unnamed;

import android.net.Uri;
import com.evbevan.mixia.MainActivity;

/**
 * Starts extracting an archive given by uri once its password is settled: shows the progress
 * dialog, creates the cancellable job and runs the extraction (BackgroundTask2 kind 6) on a worker
 * thread.
 */
public final class UriOpenTask implements Runnable {
    public final MainActivity activity;
    public final Uri uri;
    public final int kind;

    public UriOpenTask(MainActivity activity, Uri uri, int kind) {
        this.activity = activity;
        this.uri = uri;
        this.kind = kind;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        activity.dialogHelper.showProgress("正在解压", null);
        activity.dialogHelper.setProgressMessage("准备中...");
        CancellableOperation job = activity.createResultHolder();
        new Thread(new BackgroundTask2(activity, job, this.uri, 6), "mixia-uri-decompress").start();
    }
}
