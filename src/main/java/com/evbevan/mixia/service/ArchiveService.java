/*
 * Runs archive jobs one at a time in a bound Android service: compressing files or a folder, and
 * extracting plain, split or tar.zst archives. enqueue adds a job to taskQueue, and startNextTask
 * polls one. On the first job of a busy period it promotes the service to foreground with a
 * per-task cancel action and a partial wake lock, then hands the job to a single-thread executor.
 * Cancellation works through the shared cancelled flag, the job status and an interrupt of
 * workerThread. Progress, results and cancellations are posted to the main thread through
 * mainHandler. When the queue is empty, the foreground state and wake lock are dropped and the
 * service stops itself.
 */
package com.evbevan.mixia.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.zstandard.ZstdCompressorInputStream;

import unnamed.DocumentUtils;
import unnamed.ArchiveNotificationTask;
import unnamed.DirectoryEntry;
import unnamed.MainThreadTask;
import unnamed.ProgressCounter;
import unnamed.ProgressListener;
import unnamed.BackgroundTask;
import unnamed.StringUtils;
import unnamed.ArchiveRunnable;
import unnamed.ProgressReporter;
import unnamed.HistoryCallback;
import unnamed.ArchiveBinder;
import unnamed.ResolvedArchive;
import unnamed.TempArtifactManager;
import unnamed.AndroidCompat;
import unnamed.ArchiveNotifier;
import unnamed.StringUtils2;
import unnamed.ApkInstallUtils;
import unnamed.CountedClickListener;
import unnamed.CallbackAdapter;
import unnamed.ArchiveJob;
import unnamed.BackgroundTask2;
import unnamed.TreeDocument;
import unnamed.ArchiveVolumeUtils;
import unnamed.PrivateZipManager;
import unnamed.VolumeSet;
import unnamed.SdkCompat;

public class ArchiveService extends Service {

    public static final int DEFAULT_FLAGS = 0;

    public ArchiveNotifier notificationHelper;
    /**
     * Single worker thread, so at most one job body runs at a time; it is created in onCreate and
     * shut down with interrupts in onDestroy.
     */
    public ExecutorService executor;
    /**
     * Main-looper handler that delivers progress, completion and cancellation callbacks away from
     * the worker thread, in posting order.
     */
    public Handler mainHandler;
    /**
     * One binder instance, returned to every client from onBind.
     */
    public final ArchiveBinder binder = new ArchiveBinder(this);

    // 多任务队列
    public final LinkedList<ArchiveJob> taskQueue = new LinkedList<>();
    /**
     * Job most recently taken from the queue. It stays set after it finishes, so code checks
     * isDone() rather than null to learn whether work is running.
     */
    public ArchiveJob currentTask;
    /**
     * Thread running the current job. It is volatile because cancel paths on other threads read
     * it; they copy it into a local before the null check so the interrupt hits the same thread.
     */
    public volatile Thread workerThread;
    /**
     * Cancel flag for the running job. cancelTask, cancelAll and discardTask set it; only
     * startNextTask resets it to false when it begins a job; the tar.zst path reads it after
     * extraction.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean(false);

    public final ArrayList<Object> listeners = new ArrayList<>();
    /**
     * True from the first foreground start until stopForegroundIfIdle. It stops each later job
     * from promoting again and stops notification updates while not in foreground.
     */
    public boolean foregroundStarted = false;

    /**
     * Partial wake lock, acquired with a 4-hour timeout when foreground starts and released when
     * idle or destroyed.
     */
    public PowerManager.WakeLock wakeLock;

    // ─── 进度区间缩放 ───────────────────────────────────────────────────────────
    public static int lerpProgress(ArchiveService service, int raw, int floor, int ceil) {
        // Clamps raw to 0..100, then maps it linearly into floor..ceil; e.g. raw 50, floor 20,
        // ceil 80 gives 20 + 0.5 * 60 = 50, and raw 150 is treated as 100, giving 80.
        raw = Math.max(0, Math.min(100, raw));
        // An empty or inverted range collapses to floor instead of producing a negative span.
        if (ceil <= floor) return floor;
        return floor + (int) ((raw / 100.0f) * (ceil - floor));
    }

    /**
     * 安全拼接 baseDir 与相对路径，避免 File.separator 重复或缺失问题。
     * relPath 为空时返回 baseDir 本身，baseDir 为空时返回 relPath。
     */
    public static String joinPath(String baseDir, String relPath) {
        // Blank checks use trim(), so a whitespace-only side counts as missing; e.g. joinPath("
        // ", "Docs") returns "Docs" unchanged, and joinPath("/sdcard/", "Docs") gives
        // "/sdcard/Docs" without doubling the slash.
        if (baseDir == null || baseDir.trim().isEmpty()) return relPath;
        if (relPath == null || relPath.trim().isEmpty()) return baseDir;
        // 统一使用 "/"，Java File API 在 Android 上均可正常识别
        if (baseDir.endsWith("/")) return baseDir + relPath;
        return StringUtils2.concat(baseDir, "/", relPath);
    }

    // ─── 生命周期 ──────────────────────────────────────────────────────────────

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = new ArchiveNotifier(this);
        // A single thread keeps jobs strictly sequential; enqueue relies on this by starting a new
        // job only when none is active.
        executor = Executors.newSingleThreadExecutor();
        mainHandler = new Handler(Looper.getMainLooper());
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the CPU running while the screen is off. It is only created here and is acquired
        // when the first job goes foreground.
        wakeLock = pm.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            "MiXia:ArchiveService"
        );
        // The shared engine is initialised once per process; compressFiles and compressFolder
        // abort early if instance is still null.
        if (PrivateZipManager.instance == null) {
            PrivateZipManager.init(this);
        }
        // 初始化临时产物管理器
        TempArtifactManager.initInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling first sets the flag and status so the running job can see it. shutdownNow
        // then interrupts the executor thread and drops runnables that never started.
        cancelAll();
        executor.shutdownNow();
        listeners.clear();
        // Releases temp artifacts of the current job and of anything still queued; after cancelAll
        // the queue is already empty, so this mostly covers currentTask.
        cleanupAllTasks();
        // Released only if held, because releasing an unheld wake lock throws.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * 处理通知中的取消操作（取消单个任务或全部任务）。
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the two cancel actions sent by notification PendingIntents are handled; null
        // intents and unknown actions are ignored, and START_NOT_STICKY keeps the system from
        // recreating the service after it is killed.
        if (intent == null) return START_NOT_STICKY;

        String action = intent.getAction();
        if (action == null) return START_NOT_STICKY;

        switch (action) {
            case "com.evbevan.mixia.action.CANCEL_TASK":
                String taskId = intent.getStringExtra("task_id");
                // The id comes from the notification extra; cancelTask matches it against the
                // running job first, then the queue.
                if (taskId != null) cancelTask(taskId);
                break;
            case "com.evbevan.mixia.action.CANCEL_ALL":
                cancelAll();
                break;
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        // Swiping the app out of recents cancels every job, releases their artifacts and stops the
        // service instead of letting work continue.
        super.onTaskRemoved(intent);
        cancelAll();
        cleanupAllTasks();
        stopSelf();
    }

    @Override
    public void onTimeout(int startId) {
        // Both timeout overloads funnel into handleForegroundTimeout; this one passes 0 as
        // fgsType.
        super.onTimeout(startId);
        handleForegroundTimeout(startId, 0);
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        super.onTimeout(startId, fgsType);
        handleForegroundTimeout(startId, fgsType);
    }

    public final void handleForegroundTimeout(int startId, int fgsType) {
        // After a foreground-service time limit the service must stop promptly: it cancels all
        // jobs and leaves foreground. stopSelf(startId) takes effect only if no newer start
        // request has arrived.
        Log.w("ArchiveService", "Foreground service timeout. startId=" + startId + " fgsType=" + fgsType);
        cancelAll();
        stopForegroundIfIdle();
        stopSelf(startId);
    }

    // ─── 公开接口 ──────────────────────────────────────────────────────────────

    /**
     * 取消指定任务（排队中 or 当前运行中）
     */
    public final void cancelTask(String taskId) {
        // The taskQueue lock keeps enqueue and startNextTask from changing the queue while the
        // running job or a queued one is matched.
        synchronized (taskQueue) {
            // 当前正在运行
            if (currentTask != null && currentTask.id.equals(taskId)) {
                // A job that is already done or already cancelling (status 3) is left alone, so
                // repeated taps on the cancel action don't rewrite the notification.
                if (currentTask.isDone() || currentTask.status == 3) return;
                // The running job isn't stopped here. The flag, status 3 and the interrupt let the
                // worker see the cancellation at its next check.
                cancelled.set(true);
                currentTask.setStatus(3); // 取消中
                currentTask.message = "正在删除本次生成的文件";
                updateForegroundNotification(currentTask);
                postProgress(currentTask, currentTask.progress, currentTask.message);
                Thread worker = workerThread;
                if (worker != null) worker.interrupt();
                return;
            }
            // 在排队中
            Iterator<ArchiveJob> it = taskQueue.iterator();
            while (it.hasNext()) {
                ArchiveJob p = it.next();
                // A queued job never started, so it is removed outright and marked 6. Its
                // artifacts are released, its outputPath is deleted if deleteOnCancel is set, and
                // the cancelled-job callback is posted.
                if (p != null && taskId.equals(p.id)) {
                    it.remove();
                    p.setStatus(6); // 已取消
                    unregisterTask(p);
                    deleteOutputIfCancelled(p);
                    mainHandler.post(new MainThreadTask(this, p));
                    // Only the first queued job with this id is removed.
                    break;
                }
            }
        }
    }

    /**
     * 取消所有任务（排队中 + 当前运行中）
     */
    public final void cancelAll() {
        synchronized (taskQueue) {
            // The flag is set even when nothing is running; it stays true until startNextTask
            // resets it for another job.
            cancelled.set(true);
            // Unlike cancelTask, this re-notifies a job already in status 3; only finished jobs
            // are skipped.
            if (currentTask != null && !currentTask.isDone()) {
                currentTask.setStatus(3); // 取消中
                currentTask.message = "正在删除本次生成的文件";
                updateForegroundNotification(currentTask);
                postProgress(currentTask, currentTask.progress, currentTask.message);
                Thread worker = workerThread;
                if (worker != null) worker.interrupt();
            }
            // Every queued job is marked cancelled and cleaned up in one pass; clear() runs after
            // the loop because removing inside a for-each would throw
            // ConcurrentModificationException.
            for (ArchiveJob p : taskQueue) {
                p.setStatus(6); // 已取消
                unregisterTask(p);
                deleteOutputIfCancelled(p);
                mainHandler.post(new MainThreadTask(this, p));
            }
            taskQueue.clear();
        }
    }

    /**
     * Releases temp artifacts only and neither cancels jobs nor deletes outputs, so the lifecycle
     * paths call cancelAll first.
     */
    public final void cleanupAllTasks() {
        // currentTask is read outside the lock; unregisterTask ignores null.
        unregisterTask(currentTask);
        synchronized (taskQueue) {
            for (ArchiveJob p : taskQueue) {
                unregisterTask(p);
            }
        }
    }

    /**
     * Releases all temporary artifacts registered under the job id; a null job or an uninitialised
     * manager makes it a no-op.
     */
    public static void unregisterTask(ArchiveJob p) {
        if (p == null) return;
        TempArtifactManager manager = TempArtifactManager.instance;
        if (manager != null) {
            manager.releaseByOwner(p.id);
        }
    }

    /**
     * Deletes the job's output file or directory only when the job set deleteOnCancel; null or
     * blank paths are skipped.
     */
    public static void deleteOutputIfCancelled(ArchiveJob p) {
        if (p == null || !p.deleteOnCancel) return;
        String path = p.outputPath;
        if (path == null || path.trim().isEmpty()) return;
        deleteRecursively(new File(path));
    }

    /**
     * Depth-first delete: children go before their directory, because File.delete fails on a
     * non-empty directory. A null from listFiles skips straight to the delete attempt, and every
     * failure is silent.
     */
    public static void deleteRecursively(File target) {
        if (target == null || !target.exists()) return;
        if (target.isDirectory()) {
            File[] children = target.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        //noinspection ResultOfMethodCallIgnored
        target.delete();
    }

    public final void postProgress(ArchiveJob p, int progress, String message) {
        // The update runs on the main thread in order with other posted events; progress and
        // message are captured at call time.
        mainHandler.post(new BackgroundTask(this, p, progress, message, 0));
    }

    // ─── 队列内部逻辑 ──────────────────────────────────────────────────────────

    public final void enqueue(ArchiveJob params) {
        synchronized (taskQueue) {
            taskQueue.offer(params);
        }
        // currentTask is read outside the lock: if a job is still active the new one waits in the
        // queue, otherwise it starts now.
        ArchiveJob current = currentTask;
        if (current != null && !current.isDone()) {
            return;
        }
        startNextTask();
    }

    public final void startNextTask() {
        final ArchiveJob next;
        synchronized (taskQueue) {
            next = taskQueue.poll();
        }

        // Empty queue: leave foreground, release the wake lock, stop the service and post an idle
        // notice (code 1) to the main thread.
        if (next == null) {
            stopForegroundIfIdle();
            mainHandler.post(new MainThreadTask(this, 1));
            return;
        }

        currentTask = next;
        // Clears any flag left by an earlier cancel so the new job doesn't abort at once.
        cancelled.set(false);

        // Foreground promotion happens once per busy period; later jobs reuse the notification
        // through updateForegroundNotification.
        if (!foregroundStarted) {
            String taskId = next.id;
            Intent cancelIntent = new Intent(this, ArchiveService.class);
            cancelIntent.setAction("com.evbevan.mixia.action.CANCEL_TASK");
            cancelIntent.putExtra("task_id", taskId);
            // The hash of the task id gives each task its own PendingIntent request code.
            // FLAG_UPDATE_CURRENT refreshes the extras when a code is reused, and FLAG_IMMUTABLE
            // is required on newer Android releases.
            int reqCode = taskId.hashCode();
            PendingIntent cancelPI = PendingIntent.getService(this, reqCode, cancelIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            String title = "正在" + next.getTitle() + "...";
            String outputPath = next.outputPath;
            String inputName = "";
            List<String> inputPaths = next.paths;
            if (inputPaths != null && !inputPaths.isEmpty()) {
                String name = new File(inputPaths.get(0)).getName();
                // With more than one input, the text shows the first file name followed by the
                // total count, e.g. 3 for three paths; with no paths it shows the output file's
                // name.
                inputName = inputPaths.size() > 1
                        ? StringUtils.buildMessage(name, " 等").append(inputPaths.size()).append(" 个文件").toString()
                        : name;
            } else if (outputPath != null) {
                inputName = new File(outputPath).getName();
            }
            Notification notification = notificationHelper.build(
                    title,
                    next.getTitle() + ": " + inputName,
                    0, null, cancelPI
            );
            // API 29 and above start foreground through SdkCompat; older releases call
            // startForeground with id 1001, the same id updateForegroundNotification reposts to.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                SdkCompat.startArchiveForeground(this, notification);
            } else {
                startForeground(1001, notification);
            }
            foregroundStarted = true;
            if (wakeLock != null && !wakeLock.isHeld()) {
                // A timed acquire releases itself after 14,400,000 ms (4 hours) even if
                // stopForegroundIfIdle never runs.
                wakeLock.acquire(4 * 60 * 60 * 1000L); // 最长 4 小时
            }
        }

        // The job body runs on the single executor thread.
        executor.execute(new ArchiveRunnable(this, next, 0));
    }

    public final void updateForegroundNotification(ArchiveJob p) {
        if (!foregroundStarted) return;
        // The cancel PendingIntent is rebuilt for the job being shown, so the notification's
        // cancel button targets that job.
        String taskId = p.id;
        Intent cancelIntent = new Intent(this, ArchiveService.class);
        cancelIntent.setAction("com.evbevan.mixia.action.CANCEL_TASK");
        cancelIntent.putExtra("task_id", taskId);
        int reqCode = taskId.hashCode();
        PendingIntent cancelPI = PendingIntent.getService(this, reqCode, cancelIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = "正在" + p.getTitle() + "...";
        int progress = p.progress;
        String message = p.message;
        // 进度与文案都未变化时不重复刷新通知
        boolean sameMessage = message == null
                ? notificationHelper.lastMessage == null
                : message.equals(notificationHelper.lastMessage);
        // Notify is skipped when nothing changed, which throttles frequent reports; e.g. repeated
        // reports of 42% with the same message post once.
        if (progress != notificationHelper.lastProgress || !sameMessage) {
            notificationHelper.lastProgress = progress;
            notificationHelper.lastMessage = message;
            Notification notification = notificationHelper.build(title, "处理中...", progress, message, cancelPI);
            notificationHelper.manager.notify(1001, notification);
        }
    }

    public final void finishTask(ArchiveJob p, String outputPath, String outputUri) {
        // Records where the result went and marks the job done at 100%. The completion callback
        // and success notification are posted; artifacts are released on the calling thread
        // between the two posts.
        p.resultPath = outputPath;
        p.resultUri = outputUri;
        p.setStatus(4); // 已完成
        p.setProgress(100);
        mainHandler.post(new ArchiveRunnable(this, p, 1));
        unregisterTask(p);
        mainHandler.post(new ArchiveNotificationTask(this, p, true, 0));
    }

    public final void failExport(ArchiveJob p, String detail) {
        StringBuilder error = new StringBuilder("导出到目标目录失败");
        // The detail is trimmed and appended only when non-blank, e.g. "  no space " yields
        // "导出到目标目录失败：no space".
        if (detail != null && !detail.trim().isEmpty()) {
            error.append("：").append(detail.trim());
        }
        p.error = error.toString();
        // Status 5 is the failed state; the error text is posted to listeners, then a failure
        // notification follows.
        p.setStatus(5); // 失败
        String message = p.error;
        mainHandler.post(new BackgroundTask2(this, p, message, 3));
        unregisterTask(p);
        mainHandler.post(new ArchiveNotificationTask(this, p, false, 0));
    }

    public final void discardTask(ArchiveJob p) {
        // Handles a job that found out it was cancelled. It moves through status 3 to 6
        // synchronously, deleting output and releasing artifacts, then posts the cancelled-job
        // callback and a follow-up notice (code 2). A job already in status 6 is skipped, so this
        // cleanup runs once.
        if (p == null || p.status == 6) return;
        cancelled.set(true);
        p.setStatus(3); // 取消中
        p.message = "正在删除本次生成的文件";
        updateForegroundNotification(p);
        unregisterTask(p);
        deleteOutputIfCancelled(p);
        p.setStatus(6); // 已取消
        mainHandler.post(new MainThreadTask(this, p));
        mainHandler.post(new MainThreadTask(this, 2));
    }

    public final String resolveDisplayName(Uri uri) {
        // Falls back in stages: a null uri gives "archive", a blank last path segment becomes
        // "archive", and that segment is passed along with the provider query for _display_name.
        if (uri == null) {
            return "archive";
        }
        String lastPathSegment = uri.getLastPathSegment();
        if (lastPathSegment == null || lastPathSegment.trim().isEmpty()) {
            lastPathSegment = "archive";
        }
        return (String) DocumentUtils.queryValue(this, uri, new String[]{"_display_name"},
                "query archive display name", lastPathSegment,
                new CallbackAdapter(3, lastPathSegment));
    }

    public final void stopForegroundIfIdle() {
        // Foreground is always left when active; only stopSelf depends on the queue being empty.
        if (foregroundStarted) {
            // API 24 and above stop foreground through AndroidCompat; older releases use the
            // deprecated boolean form, which also removes the notification.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                AndroidCompat.stopForegroundNotification(this);
            } else {
                //noinspection deprecation
                stopForeground(true);
            }
            foregroundStarted = false;
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
        if (taskQueue.isEmpty()) {
            stopSelf();
        }
    }

    // ─── 压缩 ─────────────────────────────────────────────────────────────────

    /**
     * 压缩流程（MXA V5）：将所选文件压缩并加密后直接写入输出文件。
     *
     * 任一阶段捕获 OutOfMemoryError 时立即终止，展示用户可读提示。
     */
    public static void compressFiles(ArchiveJob params,
                                     ProgressListener tunnel) {
        List<String> paths = params.paths;
        // A null or empty path list aborts before the engine is touched.
        if (paths == null || paths.isEmpty()) {
            tunnel.onError("没有选择要压缩的文件");
            return;
        }

        ArrayList<File> files = new ArrayList<>();
        for (String p : paths) files.add(new File(p));

        File outputFile = new File(params.outputPath);
        String password = params.password;
        boolean splitVolumes = params.splitVolumes;

        // 失败时需要一并清理的临时文件
        File tempZip = new File(outputFile.getParent(),
                "temp_" + System.currentTimeMillis() + ".zip");

        // Labels error messages: it reads "初始化" until the engine is prepared and "MXA V5" during
        // compression.
        String currentStage = "初始化";
        try {
            if (PrivateZipManager.instance == null) {
                tunnel.onError("加密引擎未初始化，请先调用 PrivateZipManager.init(context)");
                return;
            }
            PrivateZipManager.prepare(tunnel);

            // 压缩+加密：直接写入输出文件
            currentStage = "MXA V5";
            // Cancellation is checked before and after the long compression call.
            PrivateZipManager.checkCancelled(tunnel);
            PrivateZipManager.compressFileList(files, outputFile, password, splitVolumes, tunnel);
            PrivateZipManager.checkCancelled(tunnel);

            // 交由监听器导出最终输出
            tunnel.onComplete(outputFile.getAbsolutePath());

        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            // OutOfMemoryError is caught before Throwable so the message can report heap headroom
            // as maxMemory minus (totalMemory - freeMemory); e.g. max 512 MB, total 300 MB, free
            // 40 MB gives 512 - 260 = 252 MB.
            Runtime rt = Runtime.getRuntime();
            long used = rt.totalMemory() - rt.freeMemory();
            long free = rt.maxMemory() - used;
            tunnel.onError(
                    StringUtils2.buildMessage("内存不足（", currentStage, "阶段），可用约 ")
                            .append(free / 1024 / 1024)
                            .append(" MB，请关闭其他应用后重试").toString()
            );
            if (tempZip.exists()) tempZip.delete();
            if (outputFile.exists()) outputFile.delete();
        } catch (Throwable e) {
            e.printStackTrace();
            tunnel.onError(
                    StringUtils2.buildMessage("压缩失败（", currentStage, "阶段）: ")
                            .append(e.getMessage()).toString()
            );
            // 失败时清理临时文件与输出文件
            if (tempZip.exists()) tempZip.delete();
            // A failed run removes the output so no partial archive remains.
            if (outputFile.exists()) outputFile.delete();
        }
    }

    public static void extractSplitArchive(ArchiveJob params,
                                           ProgressListener tunnel) {
        // Needs pre-built volume info; outputPath is used as a directory and the whole extraction
        // is delegated to PrivateZipManager.extractSplit.
        VolumeSet info = params.splitInfo;
        if (info == null) { tunnel.onError("分卷信息缺失"); return; }
        File outputDir = new File(params.outputPath);
        String password = params.password;
        PrivateZipManager.extractSplit(info, outputDir, password, tunnel);
    }

    public final void compressFolder(ArchiveJob params,
                                     ProgressListener tunnel) {
        String folderUri = params.sourceUri;
        if (folderUri == null || folderUri.isEmpty()) {
            tunnel.onError("没有选择要压缩的文件夹");
            return;
        }

        Uri uri = Uri.parse(folderUri);
        TreeDocument inputFolder;
        // fromTreeUri can throw for a revoked or malformed uri; that becomes a hint to reselect
        // instead of a crash.
        try {
            inputFolder = TreeDocument.fromTreeUri(this, uri);
            if (!inputFolder.exists()) {
                tunnel.onError("文件夹不存在或无法访问");
                return;
            }
        } catch (RuntimeException exception) {
            DocumentUtils.logFailure("resolve compress folder", uri, exception);
            tunnel.onError("文件无法访问，请重新选择或换系统文件选择器");
            return;
        }

        File outputFile = new File(params.outputPath);
        String password = params.password;
        boolean splitVolumes = params.splitVolumes;

        // 失败时需要一并清理的临时文件
        File tempZip = new File(outputFile.getParent(),
                "temp_" + System.currentTimeMillis() + ".zip");

        try {
            if (PrivateZipManager.instance == null) {
                tunnel.onError("加密引擎未初始化，请先调用 PrivateZipManager.init(context)");
                return;
            }
            PrivateZipManager.prepare(tunnel);

            // ─── 统计文件总数 ────────────────────────────────────────────────

            if (!inputFolder.isDirectory()) {
                tunnel.onError("无效的文件夹");
                return;
            }

            tunnel.onStatus("正在统计文件数量...");
            // Counting first lets the status show the total and rejects an empty folder (0 files)
            // before any output is written.
            int totalFiles = PrivateZipManager.countFiles(inputFolder);
            if (totalFiles == 0) { tunnel.onError("文件夹为空"); return; }
            tunnel.onStatus("共 " + totalFiles + " 个文件，开始压缩...");

            // 压缩+加密：直接写入输出文件
            PrivateZipManager.checkCancelled(tunnel);
            PrivateZipManager.compressTree(this, inputFolder, outputFile,
                    password, splitVolumes, tunnel);
            PrivateZipManager.checkCancelled(tunnel);

            tunnel.onComplete(outputFile.getAbsolutePath());

        } catch (Exception e) {
            e.printStackTrace();
            tunnel.onError("压缩失败: " + e.getMessage());
            if (tempZip.exists()) tempZip.delete();
            if (outputFile.exists()) outputFile.delete();
        }
    }

    public final void extractArchive(ArchiveJob params,
                                     ProgressListener tunnel) throws IOException {
        String fallbackError = "??????";
        List<String> paths = params.paths;
        String outputDirPath = params.outputPath;
        String archiveUri = params.sourceUri;
        File sourceFile;
        HistoryCallback input;
        // The source is a readable local file from paths if there is one; otherwise the content
        // uri is staged into a file through ApkInstallUtils.
        if (paths != null && !paths.isEmpty()
                && (sourceFile = new File(paths.get(0))).exists() && sourceFile.canRead()) {
            tunnel.onStatus("?????????????");
            input = new HistoryCallback(10, sourceFile);
        } else if (archiveUri != null && !archiveUri.trim().isEmpty()) {
            try {
                Uri sourceUri = Uri.parse(archiveUri);
                String archiveName = resolveDisplayName(sourceUri);
                ResolvedArchive staged = ApkInstallUtils.resolveArchiveSource(this, sourceUri, archiveName);
                // The status value picks the status line; a null staged file ends the job with an
                // error.
                int stage = staged.status;
                File stagedArchive = (File) staged.value;
                if (stagedArchive != null) {
                    switch (StringUtils2.stepOf(stage)) {
                        case 2: tunnel.onStatus("????????????..."); break;
                        case 1: tunnel.onStatus("????????????"); break;
                        case 0: tunnel.onStatus("?????????????"); break;
                    }
                    input = new HistoryCallback(10, stagedArchive);
                } else {
                    tunnel.onError("??????");
                    return;
                }
            } catch (Exception e) {
                tunnel.onError(e.getMessage() != null ? e.getMessage() : fallbackError);
                return;
            }
        } else {
            // Reports an error and leaves input null, so the check below reports a second error
            // before returning.
            tunnel.onError("??????????");
            input = null;
        }

        File tempArchive = input != null ? (File) input.value : null;
        if (tempArchive == null) {
            tunnel.onError("没有选择要解压的文件");
            return;
        }

        File outputDir = new File(outputDirPath);
        String password = params.password;

        // 自动检测分卷压缩包
        VolumeSet splitInfo = ArchiveVolumeUtils.buildVolumeSet(tempArchive);
        if (splitInfo != null) {
            tunnel.onStatus("检测到分卷压缩包，自动切换分卷解压...");
            PrivateZipManager.extractSplit(splitInfo, outputDir, password, tunnel);
            return;
        }

        String targetTree = params.targetTreeUri;
        // Direct extraction into the target tree runs only when shouldProbe() is true and
        // isArchiveName accepts the local name or the uri's display name; otherwise control falls
        // to extractFile at the end.
        if (params.shouldProbe()) {
            boolean isStructured = PrivateZipManager.isArchiveName(tempArchive.getName());
            if (!isStructured) {
                if (archiveUri != null && !archiveUri.trim().isEmpty()) {
                    try {
                        // A failed display-name lookup is ignored, leaving isStructured false.
                        isStructured = PrivateZipManager.isArchiveName(resolveDisplayName(Uri.parse(archiveUri)));
                    } catch (Exception ignored) {
                    }
                }
            }

            if (isStructured) {
                // 直接把 TAR.ZST 解压到目标目录树中新建的子目录
                Uri destinationTree = Uri.parse(targetTree);
                String requestedName = new File(outputDirPath).getName();
                // The job is marked direct and shows the requested folder name before any work
                // starts; progress starts at 1 or higher so it isn't shown as not started.
                params.directExtract = true;
                params.message = requestedName;
                params.setProgress(Math.max(1, params.progress));
                updateForegroundNotification(params);
                postProgress(params, params.progress, requestedName);

                ProgressReporter reporter = new ProgressReporter(this, params, 0);
                // These throws leave the method instead of going through tunnel.
                if (!tempArchive.exists() || !tempArchive.isFile()) {
                    throw new IllegalArgumentException("源文件不存在");
                }
                TreeDocument targetDirectory = TreeDocument.fromTreeUri(this, destinationTree);
                if (!targetDirectory.exists() || !targetDirectory.isDirectory()) {
                    throw new IllegalStateException("目标目录不可访问");
                }
                ContentResolver treeResolver = getContentResolver();
                // treeCreated records every created document in order for rollback. treeDirs
                // caches directories by relative path, with "" for the root. treeUsed holds
                // claimed lower-cased relative names, so names differing only in case get
                // numbered.
                ArrayList<TreeDocument> treeCreated = new ArrayList<>();
                LinkedHashMap<String, DirectoryEntry> treeDirs = new LinkedHashMap<>();
                HashSet<String> treeUsed = new HashSet<>();
                boolean treeSuccess = false;
                TreeDocument rootDirectory = null;
                try {
                    String rootBaseName = PrivateZipManager.appendSuffix(requestedName, "Extract");
                    // Tries up to 100 numbered variants of the base name, skipping existing ones;
                    // a null from createDirectory moves on to the next candidate.
                    for (int rootIndex = 0; rootIndex < 100; rootIndex++) {
                        String rootCandidate = PrivateZipManager.numberedName(rootIndex, rootBaseName, false);
                        if (targetDirectory.findFile(rootCandidate) == null) {
                            rootDirectory = targetDirectory.createDirectory(rootCandidate);
                            if (rootDirectory != null) {
                                break;
                            }
                        }
                    }
                    if (rootDirectory == null) {
                        throw new IOException("无法创建目标目录");
                    }
                    treeCreated.add(rootDirectory);
                    treeDirs.put("", new DirectoryEntry(rootDirectory, ""));
                    // Progress is tracked against the compressed file's length.
                    ProgressCounter treeCounter = new ProgressCounter(tempArchive.length());
                    reporter.onStatus("正在直接解压 TAR.ZST 到目标目录...");
                    reporter.reportProgress(1, rootDirectory.getName());
                    // Buffers of 1048576 bytes (1 MiB) on input and output cut the number of disk
                    // and provider calls for large entries.
                    try (BufferedInputStream treeFileInputStream = new BufferedInputStream(new FileInputStream(tempArchive), 1048576);
                         ZstdCompressorInputStream treeZstdInputStream = new ZstdCompressorInputStream(treeFileInputStream);
                         TarArchiveInputStream treeInputStream = new TarArchiveInputStream(treeZstdInputStream)) {
                        byte[] treeBuffer = new byte[1048576];
                        CountedClickListener treeArchiveProgressAdapter = new CountedClickListener(14, treeZstdInputStream);
                        TarArchiveEntry treeEntry;
                        // getNextTarEntry positions the tar stream at the entry's data, so read()
                        // below returns only this entry's bytes and -1 at its end.
                        while ((treeEntry = treeInputStream.getNextTarEntry()) != null) {
                            PrivateZipManager.checkCancelled(reporter);
                            // Names are normalised, then sanitised; an entry whose name ends up
                            // empty is skipped without progress.
                            String treeEntryName = PrivateZipManager.sanitizePath(
                                    PrivateZipManager.normalizeEntryName(treeEntry.getName()));
                            if (treeEntryName.isEmpty()) {
                                continue;
                            }
                            PrivateZipManager.reportEntry(treeArchiveProgressAdapter, treeCounter, treeEntryName, reporter, true);
                            // Links are never materialised; they only count toward progress.
                            if (treeEntry.isSymbolicLink() || treeEntry.isLink()) {
                                PrivateZipManager.reportEntry(treeArchiveProgressAdapter, treeCounter, treeEntryName, reporter, true);
                                continue;
                            }
                            // An entry is a folder if its header says so or its raw name ends in a
                            // slash or backslash.
                            boolean treeIsFolder = treeEntry.isDirectory() || treeEntry.getName().endsWith("/") || treeEntry.getName().endsWith("\\");
                            if (treeIsFolder) {
                                PrivateZipManager.resolveDirectory(rootDirectory, treeEntryName, treeDirs, treeUsed, treeCreated);
                                PrivateZipManager.reportEntry(treeArchiveProgressAdapter, treeCounter, treeEntryName, reporter, true);
                                continue;
                            }
                            // Splits at the last slash, e.g. "docs/img/a.png" gives parent
                            // "docs/img" and name "a.png", while "a.png" gives parent "" (the
                            // root).
                            int treeSlash = treeEntryName.lastIndexOf('/');
                            String treeParentPath = treeSlash >= 0 ? treeEntryName.substring(0, treeSlash) : "";
                            String treeName = treeSlash >= 0 ? treeEntryName.substring(treeSlash + 1) : treeEntryName;
                            if (treeName.isEmpty()) {
                                continue;
                            }
                            DirectoryEntry treeParent = PrivateZipManager.resolveDirectory(rootDirectory, treeParentPath, treeDirs, treeUsed, treeCreated);
                            TreeDocument treeParentDir = treeParent.dir;
                            String treeParentRel = treeParent.path;
                            TreeDocument treeFile = null;
                            String treeBaseName = PrivateZipManager.appendSuffix(treeName, "file.bin");
                            // Up to 10000 numbered candidates. treeUsed.add returns false for a
                            // lower-cased relative path already claimed in this run, so duplicates
                            // move on without calling the provider.
                            for (int treeIndex = 0; treeIndex < 10000; treeIndex++) {
                                String treeCandidate = PrivateZipManager.numberedName(treeIndex, treeBaseName, true);
                                if (!treeUsed.add(PrivateZipManager.combineName(treeParentRel, treeCandidate).toLowerCase(Locale.ROOT))) {
                                    continue;
                                }
                                // A null from createFile also moves on, and that name stays marked
                                // as used.
                                TreeDocument treeCandidateFile = treeParentDir.createFile(treeCandidate);
                                if (treeCandidateFile != null) {
                                    treeFile = treeCandidateFile;
                                    treeCreated.add(treeFile);
                                    break;
                                }
                            }
                            if (treeFile == null) {
                                throw new IOException("无法创建目标文件: " + treeName);
                            }
                            Uri treeTargetUri = treeFile.getUri();
                            if (treeTargetUri == null) {
                                throw new IOException("无法创建目标文件");
                            }
                            // openOutputStream can return null. try-with-resources skips closing a
                            // null resource, and the explicit check turns that case into an
                            // IOException.
                            try (OutputStream treeOutputStream = treeResolver.openOutputStream(treeTargetUri, "w");
                                 BufferedOutputStream treeBufferedOutput = treeOutputStream == null ? null : new BufferedOutputStream(treeOutputStream, 1048576)) {
                                if (treeBufferedOutput == null) {
                                    throw new IOException("无法写入目标文件");
                                }
                                int treeRead;
                                // Copies chunk by chunk, checking cancellation and reporting
                                // progress after each write.
                                while ((treeRead = treeInputStream.read(treeBuffer)) != -1) {
                                    PrivateZipManager.checkCancelled(reporter);
                                    treeBufferedOutput.write(treeBuffer, 0, treeRead);
                                    PrivateZipManager.reportEntry(treeArchiveProgressAdapter, treeCounter, treeEntryName, reporter, false);
                                }
                                treeBufferedOutput.flush();
                            }
                            PrivateZipManager.reportEntry(treeArchiveProgressAdapter, treeCounter, treeEntryName, reporter, true);
                        }
                    }
                    // Set only after the whole tar stream has been consumed without an exception.
                    treeSuccess = true;
                } finally {
                    // 失败时按创建的逆序回滚已生成的文件和目录
                    if (!treeSuccess && !treeCreated.isEmpty()) {
                        ArrayList<TreeDocument> treeRollback = new ArrayList<>(treeCreated);
                        Collections.reverse(treeRollback);
                        for (TreeDocument treeDocument : treeRollback) {
                            if (treeDocument != null) {
                                try {
                                    if (treeDocument.exists()) {
                                        treeDocument.delete();
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }
                        treeCreated.clear();
                    }
                }
                reporter.reportProgress(100, "完成");
                String rootName = rootDirectory.getName();
                Uri resolvedUri = rootDirectory.uri;
                // A cancellation flagged without an exception still discards: created documents
                // are deleted newest first and the job goes through discardTask instead of
                // finishTask.
                if (cancelled.get()) {
                    Collections.reverse(treeCreated);
                    for (TreeDocument treeDocument : treeCreated) {
                        try {
                            if (treeDocument != null && treeDocument.exists()) {
                                treeDocument.delete();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    discardTask(params);
                } else {
                    // The result path joins the target's display path with the created root's
                    // name; the result uri falls back to the tree uri when the root has none.
                    finishTask(params, joinPath(params.targetDisplayPath, rootName),
                            resolvedUri != null ? resolvedUri.toString() : targetTree);
                }
                return;
            }
        }

        // Any other archive is extracted into the local outputDir by PrivateZipManager.
        PrivateZipManager.extractFile(tempArchive, outputDir, password, tunnel);
    }
}
