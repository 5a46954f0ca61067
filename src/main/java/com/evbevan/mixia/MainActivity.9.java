package com.evbevan.mixia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.evbevan.mixia.service.ArchiveService;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;
import unnamed.ActivityCallbacks;
import unnamed.ActivityHolder;
import unnamed.ApkIcons;
import unnamed.ApkInstallUtils;
import unnamed.ArchiveEntry;
import unnamed.ArchiveErrorTask;
import unnamed.ArchiveJob;
import unnamed.ArchiveJobBuilder;
import unnamed.ArchiveServiceConnector;
import unnamed.ArchiveTaskRunnable;
import unnamed.AuxController;
import unnamed.Colors;
import unnamed.ConsentDialog;
import unnamed.ContinuationTask;
import unnamed.DialogBuilder;
import unnamed.DispatchTask;
import unnamed.DocumentUtils;
import unnamed.EntryIndex;
import unnamed.EntryTree;
import unnamed.ExtractResult;
import unnamed.FeedbackSubmitter;
import unnamed.FileArchiveUtils;
import unnamed.GeneralDialog;
import unnamed.LauncherHandle;
import unnamed.ListState;
import unnamed.MainActivityTask;
import unnamed.MessageTask;
import unnamed.PasswordVault;
import unnamed.PermissionUtils;
import unnamed.PresenterTask;
import unnamed.PreviewException;
import unnamed.PreviewSession;
import unnamed.ProgressPresenter;
import unnamed.SavedPassword;
import unnamed.ShowListener;
import unnamed.StorageSettings;
import unnamed.Strings;
import unnamed.Toaster;
import unnamed.Tuple;
import unnamed.UpdateChecker;

/**
 * 主界面 Activity。
 */
public class MainActivity extends AppCompatActivity implements ActivityCallbacks {

    private static final String KEY_SHOULD_HANDLE_INITIAL_INTENT = "should_handle_initial_intent";
    private static final String KEY_PENDING_ARCHIVE_URI = "pending_incoming_archive_uri";

    private static final int REQ_ALL_FILES = 2296;
    private static final int REQ_STORAGE = 100;

    public static String cachedPassword;
    public MaterialButton actionButton;
    public ProgressPresenter progressPresenter;
    public AuxController auxController;
    public PasswordVault passwordVault;
    public FeedbackSubmitter feedbackPrivacyManager;
    public StorageSettings storageSettings;
    public Intent launchIntent;
    public ArchiveServiceConnector serviceConnector;
    public StorageSettings extraStorageSettings;
    public Dialog activeDialog;
    public TextInputEditText passwordInput;
    public SharedPreferences sharedPreferences;
    public boolean shouldHandleInitialIntent = false;
    public boolean hasPendingIncomingArchive = false;
    public Uri pendingIncomingArchiveUri = null;
    public GeneralDialog currentDialog = null;
    public int storagePermissionState = 1;
    public String lastPath = null;
    public File cacheDir = null;
    public String cacheName = null;
    public Uri previewUri = null;
    public String archivePath = null;
    public boolean previewLoading = false;
    public final AtomicLong attemptCounter = new AtomicLong();
    public GeneralDialog activeDialog2 = null;
    public int stateFlags = 0;
    public String archiveFingerprint = null;
    public String archiveName = null;
    public boolean archiveLoaded = false;
    public String sourceLabel = null;
    public ArrayList activeDialogs = new ArrayList<>();
    public boolean needsPassword = false;
    public boolean cancelRequested = false;
    public boolean autoRename = false;
    public final LauncherHandle chooseDirLauncher;

    public final void enqueueTask(ArchiveJob job) {
        // Must run on the main thread. Calls from other threads re-post themselves through
        // runOnUiThread and return.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new ArchiveTaskRunnable(this, job, 3));
            return;
        }
        // The notification permission is requested at most once per activity instance, using
        // autoRename as the "already asked" flag. A launcher that cannot launch in the current
        // state only logs.
        if (Build.VERSION.SDK_INT >= 33 && !autoRename
                && PermissionUtils.checkPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
            autoRename = true;
            try {
                chooseDirLauncher.launch("android.permission.POST_NOTIFICATIONS");
            } catch (IllegalStateException e) {
                Log.w("MainActivity", "Unable to request notification permission before archive task", e);
            }
        }
        ArchiveServiceConnector connector = serviceConnector;
        // The job goes straight to the service only when the service is bound and its instance is
        // set. Otherwise it waits in pendingTasks.
        if (connector.bound) {
            ArchiveService service = connector.service;
            if (service != null) {
                service.enqueue(job);
                return;
            }
        }
        // 服务尚未绑定时先排队，绑定完成后再提交
        synchronized (connector.pendingTasks) {
            connector.pendingTasks.add(job);
        }
        Context context = connector.context;
        // Binding starts only if the service is neither bound nor binding, so repeated calls while
        // waiting do not bind twice. startService comes before bindService so the service keeps
        // running after unbinding. Flag 1 is BIND_AUTO_CREATE.
        if (!connector.bound && !connector.binding) {
            connector.binding = true;
            Intent intent = new Intent(context, ArchiveService.class);
            context.startService(intent);
            context.bindService(intent, connector.connection, 1);
        }
    }

    public final void submitDecompressTask(File file, Uri uri, File destDir, String password,
                                           boolean fromCache, ExtractResult pick) {
        Log.w("MainActivity",
            "decompress submit file=" + (file != null ? file.getAbsolutePath() : String.valueOf(uri))
                + " archive=" + (file != null ? file.getName() : getFileNameFromUri(uri))
                + " fingerprint=" + truncateForLog(archiveFingerprint)
                + " password=" + describeSecretDigest(password)
                + " cacheFile=" + fromCache);
        openPickedItem(pick);

        ArchiveJobBuilder builder = new ArchiveJobBuilder(3);
        // destDir must not be null.
        builder.destinationDir = destDir.getAbsolutePath();
        builder.password = password;
        builder.decompress = true;
        if (file != null) {
            builder.sourcePaths = new ArrayList<>();
            builder.sourcePaths.add(file.getAbsolutePath());
        }
        if (uri != null) {
            builder.sourceUri = uri.toString();
        }
        applyPickResult(builder, pick);
        ArchiveJob job = builder.build();
        // The source file is passed only for cache-backed jobs.
        grantOutputUris(job, pick, destDir, fromCache ? file : null);

        String jobId;
        // lastPath holds the job id only for cache-backed jobs that have an id. It is cleared for
        // every other submission.
        if (fromCache && (jobId = job.id) != null) {
            lastPath = jobId;
            runOnUiThread(new MainActivityTask(this, 15));
        } else {
            lastPath = null;
        }

        enqueueTask(job);
    }

    public final void updateDialogState() {
        if (!hasMultipleTasks()) {
            Dialog dialog = activeDialog2;
            if (dialog != null && dialog.isShowing()) {
                activeDialog2.dismiss();
            }
            return;
        }
        dismissPendingDialog();
        resetState2();
    }

    public final void applyPreviewSource() {
        ListState preview = getTopSession();
        // With no top session, all four preview fields are cleared together so none of them is
        // left stale.
        if (preview == null) {
            this.cacheDir = null;
            this.cacheName = null;
            this.previewUri = null;
            this.archivePath = null;
            return;
        }
        File resolvedFile = preview.cacheFile;
        // When the stored cache file is missing or deleted, the session's cache file is used
        // instead. Without a session, a non-existent file can still be assigned.
        if (resolvedFile == null || !resolvedFile.exists()) {
            PreviewSession session = preview.session;
            if (session != null) {
                resolvedFile = session.getCacheFile();
                preview.session.getStatus();
            }
        }
        this.cacheDir = resolvedFile;
        this.cacheName = preview.cacheName;
        this.previewUri = preview.sourceUri;
        this.archivePath = preview.archivePath;
    }

    public final boolean hasEnoughSpace(long requiredBytes) {
        if (requiredBytes > 0L) {
            // 至少需要压缩包大小 2 倍的可用空间
            long safe = requiredBytes >= Long.MAX_VALUE / 2 ? Long.MAX_VALUE : requiredBytes * 2L;
            long available = availableStorageBytes();
            if (available < safe) {
                String needed = formatFileSize(safe);
                String avail = formatFileSize(Math.max(0L, available));
                runOnUiThread(new MessageTask(this, needed, avail, 1));
                return false;
            }
        }
        return true;
    }

    /**
     * 预览前检查应用缓存目录的可用空间。
     * @throws PreviewException 可用空间不足时
     */
    public final void ensurePreviewCacheSpace(long archiveSizeBytes) {
        try {
            File cacheDir = getCacheDir();
            long availableBytes;
            if (cacheDir == null) {
                availableBytes = 0L;
            } else {
                try {
                    availableBytes = new StatFs(cacheDir.getAbsolutePath()).getAvailableBytes();
                } catch (Exception e) {
                    Log.w("MainActivity", "Unable to query preview cache storage", e);
                    return;
                }
            }
            // A null cache directory gives 0 available bytes, and 0 skips the check entirely. A
            // StatFs failure returns early. In both cases the preview goes ahead unchecked.
            if (availableBytes > 0L) {
                long safetyBuffer = 32L * 1024L * 1024L;
                // A negative size is clamped to 0 before the 32 MB buffer is added. For example, a
                // 100 MB archive needs 132 MB free.
                long needed = saturatingAdd(Math.max(0L, archiveSizeBytes), safetyBuffer);
                if (availableBytes < needed) {
                    String needFmt = formatFileSize(needed);
                    String availFmt = formatFileSize(availableBytes);
                    throw new PreviewException("预览需要先将压缩包复制到应用缓存。\n"
                        + "至少需要 " + needFmt + "（含 32 MB 安全余量），当前可用 "
                        + availFmt + "。请清理手机存储后重试。");
                }
            }
        } catch (Throwable t) {
            // Any throwable, including the PreviewException above, is rethrown unchanged without
            // being declared.
            throw sneakyThrow(t);
        }
    }

    public final void populatePreview(ListState preview, ActivityHolder progress) throws Exception {
        AtomicLong counter = this.attemptCounter;
        // The counter is bumped at start and again on success, so both log lines of one successful
        // run carry consecutive numbers. A run that throws logs only the first.
        logPreviewState("populate-start", counter.incrementAndGet(), preview, null);

        ArrayList entries;
        PreviewSession session = preview.session;
        if (session != null) {
            // The password must be set before loadEntries, which reads the archive.
            session.setPassword(preview.password);
            entries = preview.session.loadEntries(this, progress);
            File cacheFile = preview.session.getCacheFile();
            // The session's cache file replaces preview.cacheFile only when it exists on disk.
            if (cacheFile != null && cacheFile.exists()) {
                preview.cacheFile = cacheFile;
            }
            if (preview.session.getSourceName() != null) {
                preview.sourceName = preview.session.getSourceName();
            }
            preview.status = preview.session.getStatus();
        } else {
            File source = preview.cacheFile;
            // Without a session, a cache file is required. Otherwise the preview has no source to
            // read.
            if (source == null) {
                throw new Exception("Unable to read preview source");
            }
            entries = ApkIcons.listPreviewEntries(this, source, preview.password, progress);
        }

        long start = System.currentTimeMillis();
        EntryTree tree = new EntryTree();
        tree.entries = new ArrayList<>();
        tree.root = new EntryIndex(3);
        tree.entries = entries;
        // 统计目录与文件数量
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            ArchiveEntry entry = (ArchiveEntry) entries.get(i);
            if (entry == null) {
                continue;
            }
            if (entry.directory) {
                tree.directoryCount++;
                continue;
            }
            tree.fileCount++;
        }

        // 按路径建立目录索引，文件的各级父目录也补为目录项
        List treeEntries = (List) tree.entries;
        EntryIndex index = new EntryIndex(3);
        if (treeEntries != null) {
            for (ArchiveEntry entry : (List<ArchiveEntry>) treeEntries) {
                if (entry != null) {
                    String path = normalizePath(entry.path);
                    if (path.isEmpty()) {
                        continue;
                    }
                    if (entry.directory) {
                        // Directory keys always end in "/", so they match the prefixes built for
                        // file ancestors below.
                        if (!path.endsWith("/")) {
                            path = path.concat("/");
                        }
                        addDirectory(index, path);
                        continue;
                    }
                    // For a file such as "a/b/c.txt", this adds "a/" and "a/b/" as directories
                    // before the file is placed under its parent. Empty segments, for example from
                    // "a//b", are skipped.
                    String[] parts = path.split("/");
                    if (parts.length > 1) {
                        StringBuilder builder = new StringBuilder();
                        for (int j = 0; j < parts.length - 1; j++) {
                            if (!parts[j].isEmpty()) {
                                if (builder.length() > 0) {
                                    builder.append("/");
                                }
                                builder.append(parts[j]);
                                addDirectory(index, builder.toString() + "/");
                            }
                        }
                    }
                    // The indexed entry is a new object carrying the normalized path. Only the
                    // size and modified time are taken from the original entry.
                    addEntry(index, parentPathOf(path), new ArchiveEntry(path, false, entry.size, entry.modifiedTime));
                }
            }
        }
        // This replaces the placeholder index created above. The first entries list is likewise
        // replaced by the loaded entries.
        tree.root = index;
        preview.entryTree = tree;
        Log.e("MainActivity",
            "preview prepare dialog data costMs=" + (System.currentTimeMillis() - start)
                + " entries=" + entries.size());
        logPreviewState("populate-success", counter.incrementAndGet(), preview,
            "entries=" + entries.size() + " passwordVerified=" + Boolean.TRUE.equals(ApkIcons.passwordVerified.get()));
        applyPreviewSource();
    }

    /** 跳过 offset 字节后，把最多 64 KB 内容计入摘要。 */
    public final void updateFingerprint(Uri uri, MessageDigest digest, long offset) throws IOException {
        try (InputStream in = DocumentUtils.openInputStream(this, uri, "read archive fingerprint segment")) {
            long remaining = Math.max(0L, offset);
            // skip() may return 0 before end of stream. Reading one byte then either makes
            // progress or detects EOF. If the stream ends before the offset is reached, nothing is
            // added to the digest.
            while (remaining > 0) {
                long skipped = in.skip(remaining);
                if (skipped <= 0) {
                    if (in.read() == -1) break;
                    remaining--;
                    continue;
                }
                remaining -= skipped;
            }
            // At most 65536 bytes are hashed, in chunks of up to 8192. A shorter stream
            // contributes only what it has. A negative offset is treated as 0.
            int bytesRemaining = 64 * 1024;
            byte[] buffer = new byte[Math.min(8192, bytesRemaining)];
            while (bytesRemaining > 0) {
                int read = in.read(buffer, 0, Math.min(buffer.length, bytesRemaining));
                if (read <= 0) break;
                digest.update(buffer, 0, read);
                bytesRemaining -= read;
            }
        }
    }

    public final void warnMissingDirectory(boolean isCompress) {
        StorageSettings settings = storageSettings;
        boolean hasConfig = isCompress
            ? settings.loadOutputConfig(true).valid
            : settings.loadOutputConfig(false).valid;
        if (hasConfig) return;
        // Each warning is shown at most once per activity instance. needsPassword marks the
        // compress warning as shown, and cancelRequested marks the extract warning.
        if (isCompress && !needsPassword) {
            needsPassword = true;
            Toaster.show(1, this,
                "未设置自定义压缩目录，将使用默认可写目录保存");
        } else if (!isCompress && !cancelRequested) {
            cancelRequested = true;
            Toaster.show(1, this,
                "未设置自定义解压目录，将使用默认可写目录保存");
        }
    }

    public final void exportToTarget(File tempOutputDir, ExtractResult pick) {
        openPickedItem(pick);
        Uri targetDirUri = (Uri) pick.targetUri;

        if (pick.shouldCopy()) {
            try {
                boolean shouldCopy = pick.shouldCopy();
                String resultUri = null;
                Tuple copied;
                if (!shouldCopy) {
                    copied = null;
                } else {
                    runOnUiThread(new MainActivityTask(this, 28));
                    copied = FileArchiveUtils.copyDirectoryToDocument(this, tempOutputDir, targetDirUri, new ActivityHolder(this, 2));
                }
                // The temporary output is deleted after the copy, whether it succeeds or fails. In
                // the non-copy path it is handed on to ContinuationTask instead.
                deleteRecursively(tempOutputDir);
                String destinationPath = (String) pick.destinationName;
                String relativePath;
                if (copied != null) {
                    relativePath = (String) copied.second;
                } else {
                    relativePath = null;
                }
                if (destinationPath != null && !destinationPath.trim().isEmpty()) {
                    if (relativePath != null && !relativePath.trim().isEmpty()) {
                        // The relative path is joined onto the destination name. For example,
                        // "Download" or "Download/" with "out" both give "Download/out". A blank
                        // destination name uses the relative path alone.
                        if (destinationPath.endsWith("/")) {
                            destinationPath = destinationPath.concat(relativePath);
                        } else {
                            destinationPath = Strings.concat(destinationPath, "/", relativePath);
                        }
                    }
                } else {
                    destinationPath = relativePath;
                }
                Uri copiedUri;
                // The copied document URI is preferred. The target directory URI is the fallback,
                // and resultUri stays null if neither exists.
                if (copied != null && (copiedUri = (Uri) copied.third) != null) {
                    resultUri = copiedUri.toString();
                } else if (targetDirUri != null) {
                    resultUri = targetDirUri.toString();
                }
                runOnUiThread(new DispatchTask(this, resultUri, pick, destinationPath, 8));
                return;
            } catch (Exception e) {
                deleteRecursively(tempOutputDir);
                String message = e.getMessage() != null && !e.getMessage().trim().isEmpty()
                    ? "导出到目标目录失败：" + e.getMessage() : "导出到目标目录失败";
                runOnUiThread(new ArchiveErrorTask(this, message, 4));
                return;
            }
        }

        runOnUiThread(new ContinuationTask(this, tempOutputDir));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_ALL_FILES) {
            // Below API 30, and when all-files access is still not held, the permission state is
            // reset to 1.
            if (Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()) {
                continueAfterStoragePermission();
                return;
            }
            storagePermissionState = 1;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toaster.applyInsets(this,
            findViewById(R.id.layout_main_root),
            findViewById(R.id.layout_main_header),
            null);
        launchIntent = getIntent();
        // A fresh launch always handles the incoming intent. A recreated activity restores the
        // flag and any pending archive URI saved in onSaveInstanceState.
        if (savedInstanceState == null) {
            shouldHandleInitialIntent = true;
        } else {
            shouldHandleInitialIntent = savedInstanceState.getBoolean(KEY_SHOULD_HANDLE_INITIAL_INTENT, false);
            String serialized = savedInstanceState.getString(KEY_PENDING_ARCHIVE_URI);
            if (!TextUtils.isEmpty(serialized)) {
                pendingIncomingArchiveUri = Uri.parse(serialized);
                hasPendingIncomingArchive = true;
            }
        }

        FeedbackSubmitter privacy = FeedbackSubmitter.getInstance(this);
        feedbackPrivacyManager = privacy;
        // Consent is required when privacy was never accepted or the accepted version is below 3.
        // Until then, initialization is deferred and the method returns. Gravity 17 centers the
        // dialog.
        if (!privacy.isPrivacyAccepted()
            || privacy.prefs.getInt("privacy_version", 0) < 3) {
            Dialog dialog = new ConsentDialog(this, new ActivityHolder(this, 1));
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(17);
            }
            return;
        }
        initializeApp();
        startMainFlow();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        AuxController controller = auxController;
        if (controller != null) {
            // The controller is detached before it is released, and the field is nulled so it is
            // not used again.
            controller.detach();
            controller.release();
            auxController = null;
        }
        currentDialog = null;
        ProgressPresenter presenter = progressPresenter;
        if (presenter != null) {
            Handler handler = presenter.handler;
            // Queued messages are removed before release so none of them run against a released
            // presenter. Release happens on the main thread, either directly or by posting.
            handler.removeCallbacksAndMessages(null);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                presenter.release();
            } else {
                handler.post(new PresenterTask(presenter, 0));
            }
        }
        ArchiveServiceConnector connector = serviceConnector;
        if (connector != null) {
            // 移除已回收或指向当前 Activity 的监听
            synchronized (connector.listeners) {
                // The loop runs backwards so removing an element does not shift unvisited indices.
                // Cleared weak references are purged along with this activity's own listener.
                for (int i = connector.listeners.size() - 1; i >= 0; i--) {
                    ActivityCallbacks callbacks = (ActivityCallbacks) ((WeakReference) connector.listeners.get(i)).get();
                    if (callbacks == null || callbacks == this) {
                        connector.listeners.remove(i);
                    }
                }
            }
            if (connector.bound) {
                ArchiveService service = connector.service;
                if (service != null) {
                    service.listeners.remove(this);
                }
            }
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent rather than the launch intent.
        setIntent(intent);
        launchIntent = intent;
        FeedbackSubmitter privacy = feedbackPrivacyManager;
        // While consent is outstanding, the intent is only marked for later handling. With no
        // privacy manager yet, it is processed immediately.
        if (privacy != null && (!privacy.isPrivacyAccepted()
            || privacy.prefs.getInt("privacy_version", 0) < 3)) {
            shouldHandleInitialIntent = true;
            return;
        }
        processIntent(intent);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQ_STORAGE) {
            return;
        }
        // An empty result array, as from a cancelled request, counts as denied. 0 is
        // PERMISSION_GRANTED.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != 0) {
                allGranted = false;
                break;
            }
        }
        if (allGranted) {
            continueAfterStoragePermission();
            return;
        }
        storagePermissionState = 1;
    }

    @Override
    public final void onResume() {
        super.onResume();
        FeedbackSubmitter privacy = feedbackPrivacyManager;
        if (privacy != null && privacy.isPrivacyAccepted()) {
            if (ApkInstallUtils.pendingInstall && ApkInstallUtils.pendingApk != null) {
                if (ApkInstallUtils.canRequestInstall(this)) {
                    File apk = ApkInstallUtils.pendingApk;
                    // The pending flags are cleared before installing, or on refusal, so the
                    // install is attempted only once rather than on every resume.
                    ApkInstallUtils.pendingInstall = false;
                    ApkInstallUtils.pendingApk = null;
                    ApkInstallUtils.installPending(this, apk);
                } else {
                    ApkInstallUtils.pendingInstall = false;
                    ApkInstallUtils.pendingApk = null;
                    Toaster.show(0, this, "未授予安装权限，已取消自动安装");
                }
            }
            OkHttpClient client = UpdateChecker.httpClient;
            SharedPreferences installPrefs =
                getApplicationContext().getSharedPreferences("update_download_prefs", 0);
            String pendingPath = installPrefs.getString("pending_apk_path", null);
            if (!TextUtils.isEmpty(pendingPath)) {
                // A missing version code reads as -1. An invalid package is deleted and its record
                // cleared. The record is also cleared after installing or when install permission
                // is lacking, so each resume tries a saved update at most once.
                int expectedVc = installPrefs.getInt("pending_version_code", -1);
                File pendingApk = new File(pendingPath);
                if (!UpdateChecker.isValidUpdate(this, pendingApk, expectedVc)) {
                    UpdateChecker.clearPendingUpdate(this);
                    if (pendingApk.exists()) pendingApk.delete();
                    Toaster.show(0, this, "已下载的更新安装包无效，请重新下载");
                    return;
                }
                if (ApkInstallUtils.canRequestInstall(this)) {
                    UpdateChecker.clearPendingUpdate(this);
                    Toaster.show(0, this, "已授权安装权限，正在继续安装更新");
                    ApkInstallUtils.installApk(this, pendingApk);
                    return;
                }
                UpdateChecker.clearPendingUpdate(this);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_SHOULD_HANDLE_INITIAL_INTENT, shouldHandleInitialIntent);
        Uri uri = pendingIncomingArchiveUri;
        if (uri != null) {
            // The URI is stored as a string and parsed back in onCreate. If the key is absent, no
            // archive is pending.
            outState.putString(KEY_PENDING_ARCHIVE_URI, uri.toString());
        }
        super.onSaveInstanceState(outState);
    }

    public final void confirmPasswordThen(Runnable continuation) {
        String typedPassword = passwordInput != null && passwordInput.getText() != null
            ? passwordInput.getText().toString() : "";
        String effectivePassword = "";
        // The password source is chosen in order: typed text, then cachedPassword, then the
        // vault's default. A value taken from the cache or the vault is written back into the
        // input field.
        if (TextUtils.isEmpty(typedPassword)) {
            if (!TextUtils.isEmpty(cachedPassword)) {
                if (passwordInput != null) {
                    passwordInput.setText(cachedPassword);
                }
                effectivePassword = cachedPassword;
            } else {
                PasswordVault vault = passwordVault;
                SavedPassword savedPassword;
                if (vault == null || (savedPassword = vault.getDefaultPassword()) == null
                    || TextUtils.isEmpty(typedPassword = savedPassword.password)) {
                    typedPassword = "";
                }
                if (!TextUtils.isEmpty(typedPassword)) {
                    if (passwordInput != null) {
                        passwordInput.setText(typedPassword);
                    }
                    effectivePassword = typedPassword;
                }
            }
        } else {
            effectivePassword = typedPassword;
        }

        // With any non-empty password, the continuation runs at once and no dialog is shown.
        if (!effectivePassword.isEmpty()) {
            continuation.run();
            return;
        }

        LinearLayout padded = new LinearLayout(this);
        padded.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels. For example, at density 2.75 this is 44 px, truncated.
        int px = (int) (getResources().getDisplayMetrics().density * 16.0F);

        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView hint = new TextView(this);
        hint.setText("当前首页未输入解压码。\n如果压缩包有密码，请在下方输入；没有密码可留空并直接继续解压。");
        hint.setTextColor(Colors.resolveColor(this, R.color.text_secondary));
        hint.setTextSize(14);
        hint.setLineSpacing(0, 1.25f);
        LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(contentParams);
        hintParams.bottomMargin = px;
        hint.setLayoutParams(hintParams);
        padded.addView(hint);

        Tuple input = createPasswordInputDialog("解压密码（可留空）");
        TextInputEditText confirmInput = (TextInputEditText) input.third;
        padded.addView((TextInputLayout) input.second, contentParams);

        DialogBuilder builder = new DialogBuilder(this);
        builder.title = "解压前确认";
        builder.customView = padded;
        builder.positiveText = "继续解压";
        builder.positiveListener = null;
        builder.negativeText = "取消";
        builder.negativeListener = null;
        GeneralDialog confirmDialog = builder.build();
        confirmDialog.setOnShowListener(new ShowListener(confirmDialog, confirmInput,
            this, continuation));
        confirmDialog.show();
    }

}
