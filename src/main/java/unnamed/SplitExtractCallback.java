package unnamed;

import com.evbevan.mixia.MainActivity;

import java.io.File;

/**
 * Listener for the in-activity split-volume extraction (BackgroundTask kind 2). Progress goes to
 * the progress dialog; on success the volumes' cache copy is removed, the password is remembered
 * for the first volume and the output is exported to the picked target; on failure the partial
 * output is removed and the error shown (password errors bring up the password prompt).
 */
public final class SplitExtractCallback implements ProgressListener {
    public final MainActivity activity;
    public final CancellableOperation operation;
    public final ExtractResult stageTarget;
    public final boolean[] copiedToCache;
    public final File cacheDir;
    public final String password;
    public final File outputDir;

    public SplitExtractCallback(MainActivity activity, CancellableOperation operation, ExtractResult stageTarget,
                                boolean[] copiedToCache, File cacheDir, String password, File outputDir) {
        this.activity = activity;
        this.operation = operation;
        this.stageTarget = stageTarget;
        this.copiedToCache = copiedToCache;
        this.cacheDir = cacheDir;
        this.password = password;
        this.outputDir = outputDir;
    }

    @Override
    public void onProgress(int percent, String message) {
        activity.dialogHelper.postStatus(Math.max(0, Math.min(99, percent)), message);
    }

    @Override
    public void onMessage(String message) {
        activity.dialogHelper.updateMessage(message);
    }

    @Override
    public boolean isCancelled() {
        return operation.isCancelled();
    }

    public void releaseCache() {
        if (copiedToCache != null && copiedToCache[0] && cacheDir != null) {
            MainActivity.deleteRecursively(cacheDir);
        }
    }

    @Override
    public void onComplete(String resultPath) {
        releaseCache();
        if (operation.isCancelled()) {
            MainActivity.deleteRecursively(outputDir);
            return;
        }
        activity.storeArchivePassword(activity.fingerprint, password);
        activity.exportToTarget(outputDir, stageTarget);
    }

    @Override
    public void onError(String error) {
        releaseCache();
        if (outputDir != null && outputDir.exists()) {
            MainActivity.deleteRecursively(outputDir);
        }
        if (operation.isCancelled()) {
            return;
        }
        boolean passwordError = MainActivity.isPasswordError(error);
        activity.runOnUiThread(new ArchiveErrorTask(activity, error != null ? error : "解压失败", passwordError ? 2 : 1));
    }
}
