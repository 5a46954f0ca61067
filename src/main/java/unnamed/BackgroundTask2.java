/*
 * Runs one of many small jobs, chosen by the action number given at construction, on up to three
 * captured objects that each job casts to the types it expects. The jobs include installing APK
 * files and asking which to install, piping one RAR entry into a stream, notifying archive
 * listeners, loading the emoji font, finishing uploads, preparing a decompression from a content
 * URI, reporting archive failures, re-sorting picker lists, finishing install broadcasts, keystore
 * encryption and key lookup, caching archive passwords, and showing a progress dialog. The three
 * fields are set once by a constructor and never changed, so a task's only state is what it was
 * built with.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;
import com.google.android.material.button.MaterialButton;
import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.R;
import com.evbevan.mixia.service.ArchiveService;
import com.evbevan.mixia.ui.FeedbackActivity;

import java.io.File;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Runnable that performs one of several small actions, selected by {@code action},
 * on up to three captured values.
 */
public final class BackgroundTask2 implements Runnable {
    /**
     * The main object the action works on, such as a context, an activity, a vault or a
     * one-element holder array; its type depends on the action.
     */
    public final Object target;
    /**
     * Second captured value, cast by each case to its own type; which constructor argument lands
     * here depends on the constructor used.
     */
    public final Object payload;
    /**
     * Third captured value, often a callback, executor, URI or string, cast by each case to its
     * own type.
     */
    public final Object extra;
    /**
     * Selects the case in run; any value without its own case falls to the default branch.
     */
    public final int action;

    /**
     * This constructor takes extra before payload, the reverse of the other
     * constructor. Cases that read payload and extra must match the constructor that built the
     * task.
     */
    public BackgroundTask2(Object target, Object extra, File payload, int action) {
        this.action = action;
        this.target = target;
        this.extra = extra;
        this.payload = payload;
    }

    /**
     * Stores the password under the given key in the vault's most-recently-used list and then
     * persists the list. It does nothing when caching is turned off or when either the key or the
     * password is null or empty.
     */
    private final void cachePassword() {
        PasswordVault vault = (PasswordVault) this.target;
        String key = (String) this.payload;
        String password = (String) this.extra;
        // The preference defaults to true, so caching is on until the setting is written as false.
        if (vault.prefs.getBoolean("archive_password_cache_enabled", true) && key != null && !key.isEmpty()
                && password != null && !password.isEmpty()) {
            // The lookup, reorder and trim run under one lock, so other threads holding the same
            // lock never see the list half changed.
            synchronized (vault.cacheLock) {
                ArrayList entries = vault.passwordCache;
                int size = entries.size();
                CachedPassword entry = null;
                // A linear search for the first entry whose key matches. A key already present is
                // moved rather than added again, so this method never creates a second entry for a
                // key.
                for (int index = 0; index < size; index++) {
                    CachedPassword candidate = (CachedPassword) entries.get(index);
                    if (key.equals(candidate.key)) {
                        entry = candidate;
                        break;
                    }
                }
                // Index 0 always holds the entry used most recently, whether it is new or was
                // moved there.
                if (entry == null) {
                    entry = new CachedPassword();
                    entry.key = key;
                    vault.passwordCache.add(0, entry);
                } else {
                    // move the existing entry to the front
                    vault.passwordCache.remove(entry);
                    vault.passwordCache.add(0, entry);
                }
                // The password is overwritten even for an existing key, and the time is stamped in
                // milliseconds since the epoch.
                entry.password = password;
                entry.lastUsed = System.currentTimeMillis();
                // keep at most 64 entries, dropping the oldest ones
                while (vault.passwordCache.size() > 64) {
                    ArrayList cache = vault.passwordCache;
                    // The last index holds the least recently used entry. For example, adding a
                    // 65th new key leaves a size of 65, so one pass removes the entry at index 64
                    // and the size returns to 64.
                    cache.remove(cache.size() - 1);
                }
            }
            // Called outside the lock, and only when an entry was stored; a skipped call leaves
            // the saved data untouched.
            vault.persistCache();
        }
    }

    /**
     * Keeps payload and extra in argument order, unlike the constructor that takes a File.
     */
    public BackgroundTask2(Object target, Object payload, Object extra, int action) {
        this.action = action;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void run() {
        // Every case casts the fields without checks, so a task built with objects of other types
        // fails with a ClassCastException when it runs.
        switch (this.action) {
            case 0: {
                Context appContext = (Context) this.target;
                File file = (File) this.payload;
                ApiCallback listener = (ApiCallback) this.extra;
                try {
                    // A CancelException is dropped without a message. Any other exception is
                    // logged and shown in a toast, and the finally block tells the listener the
                    // work is over on every outcome.
                    ApkInstallUtils.installSplitBundle(appContext, file, listener);
                    // Reached only when installSplitBundle returns without throwing.
                    ApkInstallUtils.showToast(appContext, "请确认安装安装包");
                } catch (CancelException cancelException) {
                } catch (Exception installException) {
                    Log.w("ApkInstallHelper", "Split package install failed: " + ApkInstallUtils.errorMessageOf(installException), installException);
                    ApkInstallUtils.showToast(appContext, "无法安装安装包: " + ApkInstallUtils.errorMessageOf(installException));
                } finally {
                    ApkInstallUtils.postFinished(listener);
                }
                return;
            }
            case 1: {
                ArrayList apks = (ArrayList) this.target;
                Activity activity = (Activity) this.extra;
                File tempDir = (File) this.payload;
                // An empty list shows nothing at all.
                if (!apks.isEmpty()) {
                    // The permission check comes before any count check, so without install
                    // permission the same grant dialog appears for one APK or many; its listener
                    // gets the temp folder and the activity.
                    if (!ApkInstallUtils.canInstallUnknownApps(activity)) {
                        DialogBuilder builder = new DialogBuilder(activity);
                        builder.title = "发现安装包";
                        builder.message = "发现 " + apks.size() + " 个安装包，需要授予安装权限才能继续。";
                        FileDialogClickListener clickListener = new FileDialogClickListener(tempDir, activity);
                        builder.positiveText = "去授权";
                        builder.positiveListener = clickListener;
                        builder.negativeText = "取消";
                        builder.negativeListener = null;
                        builder.show();
                    } else if (apks.size() == 1) {
                        File apkFile = (File) apks.get(0);
                        ApkInfo info = ApkInstallUtils.describeApkFile(activity, apkFile);
                        DialogBuilder builder = new DialogBuilder(activity);
                        builder.title = "发现 1 个安装包";
                        builder.customView = LayoutInflater.from(activity).inflate(R.layout.dialog_single_apk_install, null, false);
                        ImageView iconView = (ImageView) builder.customView.findViewById(R.id.iv_apk_icon);
                        TextView titleView = (TextView) builder.customView.findViewById(R.id.tv_apk_title);
                        TextView subtitleView = (TextView) builder.customView.findViewById(R.id.tv_apk_subtitle);
                        titleView.setText(info.title);
                        subtitleView.setText(info.subtitle);
                        ApkUtils.loadFileIcon(iconView, info.icon);
                        FileDialogClickListener clickListener = new FileDialogClickListener(activity, apkFile);
                        builder.positiveText = "安装";
                        builder.positiveListener = clickListener;
                        builder.negativeText = "取消";
                        builder.negativeListener = null;
                        builder.show();
                    } else {
                        // A single listener is created here and handed to the item click listener,
                        // so every row shares it.
                        CountedClickListener clickListener = new CountedClickListener(2, activity);
                        if (!apks.isEmpty()) {
                            ArrayList items = new ArrayList();
                            int size = apks.size();
                            for (int index = 0; index < size; index++) {
                                File file = (File) apks.get(index);
                                // Null entries are skipped, so the list can be shorter than apks.
                                // With three entries and one null, the title counts 2.
                                if (file == null) {
                                    continue;
                                }
                                items.add(ApkInstallUtils.describeApkFile(activity, file));
                            }
                            // When every entry is null, no dialog is shown.
                            if (!items.isEmpty()) {
                                ListView listView = new ListView(activity);
                                listView.setBackgroundColor(ColorUtils.getColor(activity, R.color.surface));
                                listView.setDivider(null);
                                listView.setDividerHeight(0);
                                listView.setClipToPadding(false);
                                // The same padding goes on the top and bottom, and with
                                // clipToPadding off the rows scroll through that padding instead
                                // of being cut at it.
                                int padding = activity.getResources().getDimensionPixelSize(R.dimen.apk_selection_list_vertical_padding);
                                listView.setPadding(0, padding, 0, padding);
                                listView.setAdapter(new ApkListAdapter(activity, items));
                                DialogBuilder builder = new DialogBuilder(activity);
                                builder.title = "发现 " + items.size() + " 个安装包，请选择安装";
                                builder.customView = listView;
                                builder.noContentPadding = true;
                                builder.negativeText = "取消";
                                builder.negativeListener = null;
                                // build is used instead of show so the item listener can hold the
                                // dialog; the dialog is shown only after that listener is
                                // attached.
                                GeneralDialog dialog = builder.build();
                                listView.setOnItemClickListener(new FileItemClickListener(dialog, clickListener, items));
                                dialog.show();
                            }
                        }
                    }
                }
                return;
            }
            case 2: {
                Archive archive = (Archive) this.target;
                FileHeader fileHeader = (FileHeader) this.payload;
                PipedOutputStream outputStream = (PipedOutputStream) this.extra;
                // Writes the entry into the pipe that Archive.getInputStream reads, and closes it.
                try {
                    // Errors during extraction are swallowed. The reader then reaches end of
                    // stream early instead of getting an exception.
                    archive.extractFile(fileHeader, outputStream);
                } catch (Exception ignored) {
                } finally {
                    try {
                        outputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            case 3: {
                // Calls each registered listener in list order with the job and the output path.
                // The size is read once before the loop, so a listener added during the loop is
                // not called this time.
                ArchiveService service = (ArchiveService) this.target;
                ArchiveJob job = (ArchiveJob) this.payload;
                String outputPath = (String) this.extra;
                ArrayList callbacks = service.listeners;
                int size = callbacks.size();
                for (int index = 0; index < size; index++) {
                    ((ActivityCallbacks) callbacks.get(index)).onEvent(job, outputPath);
                }
                return;
            }
            case 4: {
                // Loads the emoji font through the provider. The executor is stored under the
                // loader's lock before load is called, so the load uses it. On success the
                // executor is left running and is passed into LoadCallback along with the
                // callback.
                ContextLoaderProvider loaderProvider = (ContextLoaderProvider) this.target;
                Preconditions loaderCallback = (Preconditions) this.payload;
                ThreadPoolExecutor stoppableExecutor = (ThreadPoolExecutor) this.extra;
                try {
                    EmojiFontProvider fontProvider = Preconditions.createFontProvider(loaderProvider.context);
                    if (fontProvider == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    ExecutorHolder resourceLoader = (ExecutorHolder) (ResourceLoader) fontProvider.loader;
                    synchronized (resourceLoader.lock) {
                        resourceLoader.executor = stoppableExecutor;
                    }
                    ((ResourceLoader) fontProvider.loader).load(new LoadCallback(loaderCallback, stoppableExecutor));
                    return;
                } catch (Throwable error) {
                    loaderCallback.reportError(error);
                    stoppableExecutor.shutdown();
                    return;
                }
            }
            case 5: {
                FeedbackActivity feedbackActivity = (FeedbackActivity) this.target;
                CancellableOperation operation = (CancellableOperation) this.payload;
                Exception exc = (Exception) this.extra;
                // A task cancelled either by its flag or by an exception that counts as
                // cancellation finishes quietly with true; any other failure finishes with false
                // and shows a toast with the exception message.
                if (operation.isCancelled() || CancellableOperation.isCancellation(exc)) {
                    feedbackActivity.finishUpload(operation, true);
                } else {
                    feedbackActivity.finishUpload(operation, false);
                    Toaster.show(0, feedbackActivity, "处理文件失败: " + exc.getMessage());
                }
                return;
            }
            case 6: {
                MainActivity mainActivity = (MainActivity) this.target;
                CancellableOperation task = (CancellableOperation) this.payload;
                Uri uri = (Uri) this.extra;
                // The task is bound before any work, and the outer finally calls releaseTask on
                // every exit, including the early returns below.
                MainActivity.bindToCurrentThread(task);
                try {
                    try {
                        String fileName;
                        // Cancellation is checked before the name lookup and again after the
                        // folder is made. A cancel throws CancelException, which is caught below
                        // without any message.
                        task.throwIfCancelled();
                        fileName = mainActivity.getFileNameFromUri(uri);
                        // The size query falls back to 0 when it gives no value, and the same size
                        // then goes into the fingerprint and the streaming extraction.
                        long fileSize = ((Long) DocumentUtils.queryValue(mainActivity, uri, null, "query decompress source size", 0L, new SizeQuery(3))).longValue();
                        String fingerprint = mainActivity.computeUriKey(uri, fileSize);
                        // The password is resolved by fingerprint and file name. Its value is then
                        // stored in lastArchiveName, and the fingerprint is stored on the
                        // activity.
                        ApkInfo2 resolvedPassword = mainActivity.resolvePassword(fingerprint, "", fileName);
                        String password = resolvedPassword.password;
                        mainActivity.fingerprint = fingerprint;
                        mainActivity.lastArchiveName = password;
                        MainActivity.logPasswordStage("decompress_prepare", fileName, fingerprint, resolvedPassword);
                        ExtractResult resolution2 = mainActivity.resolveStageTarget(false);
                        File resolvedOutputDir = (File) resolution2.outputDir;
                        // With no output folder, an error is shown on the UI thread and the job
                        // stops. A warning alone only shows a dialog, and the job goes on.
                        if (resolvedOutputDir == null) {
                            String errorMessage = MainActivity.resolveOutputDirMessage(resolution2);
                            mainActivity.runOnUiThread(new ArchiveErrorTask(mainActivity, errorMessage, 1));
                            return;
                        } else if (((String) resolution2.warning) != null) {
                            mainActivity.runOnUiThread(new ResultDialogRunnable(mainActivity, resolution2, 0));
                        }
                        // The stem falls back to a fixed name when the URI gives no file name.
                        String archiveStem = MainActivity.stripArchiveExtension(fileName != null ? fileName : "解压");
                        // A null result means no unique folder could be made inside the output
                        // folder, so the job stops after a toast.
                        File extractDir = MainActivity.createUniqueOutputDir(resolvedOutputDir, archiveStem);
                        if (extractDir == null) {
                            mainActivity.runOnUiThread(new ToastTask(mainActivity, 6));
                            return;
                        }
                        // From here until releaseTask, the new folder is registered with the task.
                        task.scheduleDelete(extractDir, true);
                        task.throwIfCancelled();
                        // Streaming is tried only for a plain source. If the target is staged, the
                        // source also must not be split. For example, a plain, staged, split
                        // source skips streaming, while a plain, staged, unsplit one streams.
                        if (PrivateZipManager.isPlainSource(fileName) && (!resolution2.isStaged() || !PrivateZipManager.isSplitSource(fileName))) {
                            mainActivity.runOnUiThread(new ToastTask(mainActivity, 7));
                            InputStream openStream = DocumentUtils.openStream(mainActivity, uri, "stream decompress source");
                            boolean extracted;
                            try {
                                // If extraction throws, the stream is closed and any close error
                                // is added as suppressed before rethrowing, the same result as
                                // try-with-resources.
                                extracted = PrivateZipManager.extractInto(fileSize, new FileLookupTask(mainActivity, task, resolution2, fingerprint, password, extractDir), extractDir, openStream, fileName);
                            } catch (Throwable extractError) {
                                try {
                                    openStream.close();
                                } catch (Throwable closeError) {
                                    extractError.addSuppressed(closeError);
                                }
                                throw extractError;
                            }
                            // True means streaming finished the job. False closes the stream and
                            // falls through to the path-based route below.
                            if (extracted) {
                                openStream.close();
                                return;
                            }
                            openStream.close();
                        }
                        // The source file becomes null when the path is unknown or the file is
                        // missing or unreadable, with a different toast for each case. The URI is
                        // still passed on, so the decompression is submitted either way.
                        String sourcePath = mainActivity.getFilePathFromUri(uri);
                        File archiveSourceFile;
                        if (sourcePath != null) {
                            File candidate = new File(sourcePath);
                            if (!candidate.exists() || !candidate.canRead()) {
                                mainActivity.runOnUiThread(new ToastTask(mainActivity, 9));
                                candidate = null;
                            } else {
                                mainActivity.runOnUiThread(new ToastTask(mainActivity, 8));
                            }
                            archiveSourceFile = candidate;
                        } else {
                            mainActivity.runOnUiThread(new ToastTask(mainActivity, 10));
                            archiveSourceFile = null;
                        }
                        // archiveReady and archiveInfo are reset so nothing from an earlier
                        // archive is treated as this job's result.
                        mainActivity.sourceFile = archiveSourceFile;
                        mainActivity.sourceUri = uri;
                        mainActivity.tempFile = extractDir;
                        mainActivity.archiveSession2 = resolution2;
                        mainActivity.archiveReady = false;
                        mainActivity.archiveInfo = null;
                        // The service owns the job and its folder from here on, so the task is let go
                        // first: the result's cancel (showExtractedFiles) then can't delete the folder.
                        mainActivity.releaseTask(task);
                        mainActivity.submitDecompressTask(archiveSourceFile, uri, extractDir, password, false, resolution2);
                    } catch (CancelException cancelException) {
                    } catch (Exception e) {
                        // An exception that arrives after the task was cancelled is dropped;
                        // otherwise its stack trace is printed and the error is shown on the UI
                        // thread.
                        if (!MainActivity.isCancelled(task)) {
                            e.printStackTrace();
                            mainActivity.runOnUiThread(new ErrorTask(mainActivity, e, 1));
                        }
                    }
                } finally {
                    mainActivity.releaseTask(task);
                }
                return;
            }
            case 7: {
                MainActivity mainActivity = (MainActivity) this.target;
                ArchiveJob job = (ArchiveJob) this.payload;
                String archivePath = (String) this.extra;
                // For error types 3 and 4, handleArchiveError gets the first chance. If it returns
                // true, nothing more is done here, and clearPaths is not called.
                mainActivity.lastPath = null;
                mainActivity.dialogHelper.reset();
                int errorCode = job.type;
                if ((errorCode == 3 || errorCode == 4) && mainActivity.handleArchiveError(archivePath)) {
                    return;
                }
                String detail = job.error;
                // Blank detail, such as only spaces, is passed as null so the dialog shows no
                // detail text.
                if (detail == null || detail.trim().isEmpty()) {
                    mainActivity.dialogHelper.showError(job.getTitle().concat("失败"), archivePath, null);
                } else {
                    mainActivity.dialogHelper.showError(job.getTitle().concat("失败"), archivePath, job.error);
                }
                mainActivity.clearPaths();
                return;
            }
            case 8: {
                MainActivity mainActivity = (MainActivity) this.target;
                LinkedHashSet selectedIndices = (LinkedHashSet) this.payload;
                List passwordCandidates = (List) this.extra;
                // Hands the selected indices and candidate passwords straight to the activity.
                mainActivity.extractSelected(selectedIndices, passwordCandidates);
                return;
            }
            case 9: {
                GeneralDialog dialog = (GeneralDialog) this.target;
                PathCallback callback = (PathCallback) this.payload;
                String selectedPath = (String) this.extra;
                // The dialog is dismissed before the callback receives the chosen path.
                dialog.dismiss();
                callback.onPathSelected(selectedPath);
                return;
            }
            case 10: {
                // The holders are one-element arrays read at run time, so this uses whatever
                // adapter and sort order they hold when the task runs, then refreshes the empty
                // state.
                FilePickerAdapter[] selectedHolder = (FilePickerAdapter[]) this.target;
                SortOption[] orderHolder = (SortOption[]) this.payload;
                EmptyStateUpdater emptyUpdater = (EmptyStateUpdater) this.extra;
                selectedHolder[0].setSortOrder(orderHolder[0]);
                emptyUpdater.run();
                return;
            }
            case 11: {
                HashSet selectedPaths = (HashSet) this.target;
                FilePickerAdapter[] adapterHolder = (FilePickerAdapter[]) this.payload;
                ShowMessageRunnable cancelTask = (ShowMessageRunnable) this.extra;
                // Clears the selection, releases the adapter only if one is set, and then runs the
                // cancel task.
                selectedPaths.clear();
                FilePickerAdapter currentAdapter = adapterHolder[0];
                if (currentAdapter != null) {
                    currentAdapter.release();
                }
                cancelTask.run();
                return;
            }
            case 12: {
                FilePickerAdapter[] adapterHolder = (FilePickerAdapter[]) this.target;
                SortOption[] orderHolder = (SortOption[]) this.payload;
                EmptyStateUpdater emptyUpdater = (EmptyStateUpdater) this.extra;
                // The same steps as case 10: apply the held sort order to the held adapter, then
                // update the empty state.
                adapterHolder[0].setSortOrder(orderHolder[0]);
                emptyUpdater.run();
                return;
            }
            case 13: {
                FilePickerAdapter[] adapterHolder = (FilePickerAdapter[]) this.target;
                SortOption[] orderHolder = (SortOption[]) this.payload;
                EmptyStateUpdater emptyUpdater = (EmptyStateUpdater) this.extra;
                // The same steps as cases 10 and 12.
                adapterHolder[0].setSortOrder(orderHolder[0]);
                emptyUpdater.run();
                return;
            }
            case 14: {
                ActivityHolder holder = (ActivityHolder) this.target;
                String path = (String) this.extra;
                File tempFile = (File) this.payload;
                // When handleArchiveError declines the path, an unzip failure dialog is shown, the
                // temp folder is deleted recursively if one was given, and the paths are cleared;
                // otherwise nothing further happens.
                MainActivity mainActivity = holder.activity;
                mainActivity.dialogHelper.reset();
                if (!mainActivity.handleArchiveError(path)) {
                    mainActivity.dialogHelper.showError("解压失败", path, null);
                    if (tempFile != null) {
                        MainActivity.deleteRecursively(tempFile);
                    }
                    mainActivity.clearPaths();
                }
                return;
            }
            case 15: {
                Context appContext = (Context) this.target;
                Intent result = (Intent) this.payload;
                BroadcastReceiver.PendingResult pending = (BroadcastReceiver.PendingResult) this.extra;
                try {
                    ApkInstallUtils.handleInstallResult(appContext, result);
                    return;
                } finally {
                    // finish runs in finally, so the pending broadcast result is finished even
                    // when handling the install result throws.
                    pending.finish();
                }
            }
            case 16: {
                PasswordVault passwordManager = (PasswordVault) this.target;
                // The result goes into the first slot of the holder. It stays null when any
                // exception occurs, so the caller detects failure by a null slot.
                ApkInfo2[] resultHolder = (ApkInfo2[]) this.payload;
                String plainText = (String) this.extra;
                ApkInfo2 temp = null;
                try {
                    // Both outputs are encoded as Base64 text, so they can be stored as strings
                    // and decoded back to bytes for decryption.
                    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    // No IV is passed, so the cipher generates a
                    // fresh one on each call. It is read back below and stored beside the
                    // ciphertext because decryption needs it.
                    cipher.init(Cipher.ENCRYPT_MODE, passwordManager.keystoreKey);
                    byte[] iv = cipher.getIV();
                    // The bytes are UTF-8 encoded first, and with GCM the returned ciphertext ends
                    // with the authentication tag that decryption checks.
                    byte[] cipherBytes = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
                    // NO_WRAP keeps each value on one line with no line breaks.
                    String encryptedBase64 = Base64.encodeToString(cipherBytes, Base64.NO_WRAP);
                    String ivBase64 = Base64.encodeToString(iv, Base64.NO_WRAP);
                    ApkInfo2 enc = new ApkInfo2();
                    enc.encrypted = encryptedBase64;
                    enc.iv = ivBase64;
                    temp = enc;
                } catch (Exception e) {
                    Log.e("PasswordManager", "Keystore encryption failed", e);
                }
                resultHolder[0] = temp;
                return;
            }
            case 17: {
                final PasswordVault vault = (PasswordVault) this.target;
                // On success only keyPair[0] is set; on an Exception only failure[0] is set. An
                // Error is not caught and propagates from run.
                final SecretKey[] keyPair = (SecretKey[]) this.payload;
                final Exception[] failure = (Exception[]) this.extra;
                try {
                    keyPair[0] = vault.getOrCreateKeystoreKey();
                } catch (Exception keyFailure) {
                    failure[0] = keyFailure;
                }
                return;
            }
            case 18: {
                // The password is cached through the shared helper above.
                cachePassword();
                return;
            }
            case 19: {
                OpenTargetHelper helper = (OpenTargetHelper) this.target;
                String sourcePath = (String) this.payload;
                Runnable onReady = (Runnable) this.extra;
                Handler handler = helper.mainHandler;
                Activity activity = helper.activity;
                // Nothing is shown for an activity that is no longer alive. The onReady callback
                // is not posted in that case.
                if (!ApkInstallUtils.isActivityAlive(activity)) {
                    return;
                }
                // Any pending timeout is removed first, so an earlier timeout cannot fire against
                // the dialog shown now.
                if (helper.pendingTimeout != null) {
                    handler.removeCallbacks(helper.pendingTimeout);
                    helper.pendingTimeout = null;
                }
                Dialog dialog;
                // A new dialog is built only when none exists or the existing one is not showing;
                // otherwise the showing dialog is reused and its views reset.
                if (helper.pickerDialog == null || !helper.pickerDialog.isShowing()) {
                    helper.pickerDialog = new Dialog(activity);
                    // The no-title feature has to be requested before setContentView.
                    helper.pickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    helper.pickerDialog.setCancelable(false);
                    helper.pickerDialog.setCanceledOnTouchOutside(false);
                    dialog = helper.pickerDialog;
                    Context context = activity;
                    View progressView = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
                    dialog.setContentView(progressView);
                    // The view references are kept on the helper so the reuse branch below and
                    // later updates can change them without looking them up again.
                    helper.pathText = (TextView) progressView.findViewById(R.id.tv_title);
                    helper.titleText = (TextView) progressView.findViewById(R.id.tv_progress_title);
                    helper.statusText = (TextView) progressView.findViewById(R.id.tv_progress_message);
                    helper.hintText = (TextView) progressView.findViewById(R.id.tv_progress_percent);
                    helper.loadingBar = (ProgressBar) progressView.findViewById(R.id.pb_progress);
                    helper.secondaryBar = (ProgressBar) progressView.findViewById(R.id.pb_progress_determinate);
                    ImageView iconView = (ImageView) progressView.findViewById(R.id.iv_icon);
                    helper.cancelButton = (MaterialButton) progressView.findViewById(R.id.btn_progress_cancel);
                    helper.pathText.setText(sourcePath);
                    helper.titleText.setText("准备中...");
                    // Only the indeterminate spinner shows at first.
                    helper.hintText.setVisibility(View.GONE);
                    helper.loadingBar.setVisibility(View.VISIBLE);
                    helper.secondaryBar.setVisibility(View.GONE);
                    helper.statusText.setVisibility(View.GONE);
                    helper.resetActionButton();
                    Window dialogWindow = helper.pickerDialog.getWindow();
                    if (dialogWindow != null) {
                        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // The window fills the width, wraps its height and is centered.
                        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        dialogWindow.setGravity(Gravity.CENTER);
                        dialogWindow.setWindowAnimations(R.style.DialogAnimation);
                    }
                    // If the dialog cannot be shown, the helper is put back into its not-shown
                    // state and onReady is not posted.
                    if (!ApkInstallUtils.showDialogSafely(helper.pickerDialog)) {
                        helper.pickerDialog = null;
                        helper.shown = false;
                        helper.resetActionButton();
                        return;
                    }
                } else {
                    // Each stored view is reset to the same first state a new dialog gets, plus
                    // zero percent text and zero progress; null checks guard views that were never
                    // stored.
                    if (helper.pathText != null) {
                        helper.pathText.setText(sourcePath);
                    }
                    if (helper.titleText != null) {
                        helper.titleText.setText("准备中...");
                    }
                    if (helper.hintText != null) {
                        helper.hintText.setText("0%");
                        helper.hintText.setVisibility(View.GONE);
                    }
                    if (helper.loadingBar != null) {
                        helper.loadingBar.setVisibility(View.VISIBLE);
                    }
                    if (helper.secondaryBar != null) {
                        helper.secondaryBar.setProgress(0);
                        helper.secondaryBar.setVisibility(View.GONE);
                    }
                    if (helper.statusText != null) {
                        helper.statusText.setText("");
                        helper.statusText.setVisibility(View.GONE);
                    }
                    helper.resetActionButton();
                }
                // Marks the dialog as shown and clears the selection, the pending path and the
                // waiting flag; -1 stands for no selected item.
                helper.shown = true;
                helper.selectedIndex = -1;
                helper.pendingPath = null;
                helper.waiting = false;
                if (onReady != null) {
                    // onReady is posted to the main handler instead of run at once, so it runs in
                    // a later message after this setup has finished.
                    handler.post(onReady);
                }
                return;
            }
            case 20: {
                FileActionHolder[] selectedHolder = (FileActionHolder[]) this.target;
                SortOption[] orderHolder = (SortOption[]) this.payload;
                View emptyHint = (TextView) this.extra;
                // A null held order falls back to the default sort. After the refresh, the empty
                // hint is shown only when the count is zero.
                selectedHolder[0].sortOrder = orderHolder[0] == null ? SortOption.defaultOrder() : orderHolder[0];
                selectedHolder[0].refresh();
                emptyHint.setVisibility(selectedHolder[0].count() == 0 ? View.VISIBLE : View.GONE);
                return;
            }
            default: {
                ItemProvider[] adapterHolder = (ItemProvider[]) this.target;
                SortOption[] orderHolder = (SortOption[]) this.payload;
                View emptyHint = (TextView) this.extra;
                // Handles every action without its own case, including negative numbers, with the
                // same steps as case 20 but on an ItemProvider.
                adapterHolder[0].sortOrder = orderHolder[0] == null ? SortOption.defaultOrder() : orderHolder[0];
                adapterHolder[0].refresh();
                emptyHint.setVisibility(adapterHolder[0].count() == 0 ? View.VISIBLE : View.GONE);
                return;
            }
        }
    }
}
