/*
 * Runs one extraction of a selected archive entry off the UI thread. It binds the cancellable
 * operation to this thread, points the artifact manager's per-thread directory at path, picks an
 * output folder, creates a unique subfolder in it and hands that to the loader's extractArchive.
 * Failures and notices go back to the UI thread as runnables. On every exit the manager releases
 * what path owns and the activity releases the task.
 */
package unnamed;

import com.evbevan.mixia.MainActivity;

import java.io.File;

public final class ArchiveExtractTask implements Runnable {
    public final MainActivity activity;
    public final CancellableOperation archive;
    public final String path;
    public final SafFileLoader callback;
    public final PreviewState listener;
    public final String entryName;
    public final long timestamp;

    public ArchiveExtractTask(MainActivity activity, CancellableOperation archive, String path, SafFileLoader callback, PreviewState listener, String entryName, long timestamp) {
        this.activity = activity;
        this.archive = archive;
        this.path = path;
        this.callback = callback;
        this.listener = listener;
        this.entryName = entryName;
        this.timestamp = timestamp;
    }

    @Override public void run() {
        MainActivity activity = this.activity;
        CancellableOperation archive = this.archive;
        String path = this.path;
        SafFileLoader callback = this.callback;
        PreviewState listener = this.listener;
        String entryName = this.entryName;
        long timestamp = this.timestamp;
        MainActivity.bindToCurrentThread(archive);
        TempArtifactManager manager = TempArtifactManager.instance;
        ScopedLocal artifactScope = null;
        String preExtractCacheDir = null;
        try {
            if (manager != null) {
                ThreadLocal threadLocalDir = (ThreadLocal) manager.threadLocalDir;
                // The previous per-thread directory is saved and given to ScopedLocal. Its close
                // runs on every exit from here on, including the two early returns below, which
                // close it themselves because they sit outside the inner try.
                preExtractCacheDir = (String) threadLocalDir.get();
                threadLocalDir.set(path);
                manager.getArtifactDir(path);
                artifactScope = new ScopedLocal(manager, preExtractCacheDir);
            }
            ExtractResult outputResult = activity.resolveStageTarget(false);
            // With no output directory, an error is posted and the run stops; the outer finally
            // still releases path and the task.
            if ((File) outputResult.outputDir == null) {
                activity.runOnUiThread(new ArchiveErrorTask(activity, MainActivity.resolveOutputDirMessage(outputResult), 3));
                if (artifactScope != null) {
                    artifactScope.close();
                }
                return;
            }
            // A notice is only shown, and extraction continues.
            if ((String) outputResult.notice != null) {
                activity.runOnUiThread(new ResultDialogRunnable(activity, outputResult, 4));
            }
            File extractDir = null;
            if ((File) outputResult.outputDir != null) {
                // The folder name comes from cacheName, else from the cache directory's name, else
                // from a fixed fallback; a whitespace-only cacheName stays in use when cacheDir is
                // null. The archive extension is stripped, and createUniqueOutputDir makes the
                // folder under outputDir.
                String rawCacheName = activity.cacheName;
                if (rawCacheName == null || rawCacheName.trim().isEmpty()) {
                    if (activity.cacheDir != null) {
                        rawCacheName = activity.cacheDir.getName();
                    }
                }
                String parentDirName = rawCacheName == null ? "解压" : rawCacheName;
                extractDir = MainActivity.createUniqueOutputDir((File) outputResult.outputDir, MainActivity.stripArchiveExtension(parentDirName));
            }
            if (extractDir == null) {
                activity.runOnUiThread(new ArchiveErrorTask(activity, "无法创建解压目录", 3));
                if (artifactScope != null) {
                    artifactScope.close();
                }
                return;
            }

            try {
                if (manager != null && outputResult.isTemporary()) {
                    manager.track(extractDir, path, true);
                }
                // The folder is registered for deletion with the operation. The cancel check comes
                // before the refresh and the extraction, so a cancelled run starts neither.
                archive.scheduleDelete(extractDir, true);
                archive.throwIfCancelled();
                activity.runOnUiThread(new RefreshRunnable(activity, archive, 5));
                callback.extractArchive(listener, outputResult, extractDir, entryName);
            } catch (CancelException ignore) {
            } catch (final Exception e) {
                // Errors from a cancelled run are dropped, as CancelException is. A password error
                // records a retry whose role is child_archive when there is more than one task,
                // else current_archive, and posts mode 2; any other error posts mode 3.
                if (!MainActivity.isCancelled(archive)) {
                    String msg = e.getMessage() == null ? "选中文件解压失败" : e.getMessage();
                    if (MainActivity.isPasswordError(msg)) {
                        String prevRetryRole = activity.hasMultipleTasks() ? "child_archive" : "current_archive";
                        activity.setRetryPending(prevRetryRole, listener,
                            null, null, new ChildArchiveCallback(activity, listener, timestamp, callback));
                        activity.runOnUiThread(new ArchiveErrorTask(activity, msg, 2));
                    } else {
                        activity.runOnUiThread(new ArchiveErrorTask(activity, msg, 3));
                    }
                }
            } finally {
                if (artifactScope != null) {
                    artifactScope.close();
                }
            }

        } finally {
            if (manager != null) {
                manager.releaseByOwner(path);
            }
            activity.releaseTask(archive);
        }
    }
}
