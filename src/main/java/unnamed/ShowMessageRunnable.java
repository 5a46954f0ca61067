/*
 * Bundles a set of unrelated actions into one Runnable. The integer kind picks a branch in run(),
 * and the four Object slots carry that branch's arguments, which it casts back on entry. The
 * branches cover: installing a package copied from a Uri, copying and submitting feedback
 * attachments, resetting the feedback form after upload, refreshing file lists, building a
 * compression job from picked Uris, reporting an extraction, filtering a picker, decrypting a
 * stored AES-GCM password, and scheduling a delayed result dialog. Several branches bind a
 * CancellableOperation to the running thread and release it in a finally block, so cleanup runs on
 * success, cancellation and failure alike.
 */
package unnamed;

import androidx.documentfile.provider.DocumentFile;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.R;
import com.evbevan.mixia.ui.FeedbackActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import retrofit2.Call;

/**
 * Which slot a branch reads is fixed by the constructor used, so the caller must pair each kind
 * with arguments of the types that branch casts to, or run() throws ClassCastException.
 */
public final class ShowMessageRunnable implements Runnable {
    /**
     * Values 0 to 10 select named branches; any other value falls to the default branch, which
     * treats host as an OpenTargetHelper.
     */
    public final int kind;
    /**
     * Generic argument slots; their meaning depends entirely on kind, for example host is a
     * PasswordVault for kind 10 but a MainActivity for kinds 3, 4, 6, 7 and 8.
     */
    public final Object host;
    public final Object first;
    public final Object last;
    public final Object middle;

    /**
     * Generic constructor; argument order is host, first, middle, last, while the fields are
     * assigned as named, so middle stays the third parameter.
     */
    public ShowMessageRunnable(Object host, Object first, Object middle, Object last, int kind) {
        this.kind = kind;
        this.host = host;
        this.first = first;
        this.middle = middle;
        this.last = last;
    }

    /**
     * Fixes kind 7 and stores uris in last and the password in middle, matching the slots case 7
     * reads back.
     */
    public ShowMessageRunnable(MainActivity mainActivity, CancellableOperation operation, ArrayList uris, String password) {
        this.kind = 7;
        this.host = mainActivity;
        this.first = operation;
        this.last = uris;
        this.middle = password;
    }

    /**
     * Variant whose String goes into middle, used where a branch reads a string from middle, such
     * as the source in case 8 or the title in the default branch.
     */
    public ShowMessageRunnable(Object host, String text, Object first, Object last, int kind) {
        this.kind = kind;
        this.host = host;
        this.middle = text;
        this.first = first;
        this.last = last;
    }

    /**
     * Reads the vault from host, a one-element output array from first, the Base64 ciphertext from
     * middle and the Base64 IV from last, then writes the plaintext, or null on any failure, into
     * output[0] so the caller gets the result through the shared array.
     */
    private final void decryptPassword() {
        String result;
        PasswordVault vault = (PasswordVault) this.host;
        String[] output = (String[]) this.first;
        String encrypted = (String) this.middle;
        String iv = (String) this.last;
        // Being outside the try, this throws NullPointerException for a null vault instead of
        // letting it be logged and turned into a null result.
        vault.getClass();
        try {
            // Both strings must have no line breaks.
            byte[] decrypt = Base64.decode(encrypted, Base64.NO_WRAP);
            byte[] ivBytes = Base64.decode(iv, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // 128 is the GCM tag length in bits.
            cipher.init(Cipher.DECRYPT_MODE, vault.keystoreKey, new GCMParameterSpec(128, ivBytes));
            // doFinal also checks the GCM tag, so a wrong key or altered ciphertext throws here
            // and ends in the catch below.
            String decryptedResult = new String(cipher.doFinal(decrypt), StandardCharsets.UTF_8);
            result = decryptedResult;
        } catch (Exception exception) {
            Log.e("PasswordManager", "Keystore decryption failed", exception);
            result = null;
        }
        // Written after the try, so output[0] is set on both success and failure.
        output[0] = result;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Copies the package from the Uri into a fresh cache directory, then installs it as a
            // single archive or a split bundle; the finally block deletes the directory and posts
            // completion on every path.
            case 0: {
                ApiCallback callback = (ApiCallback) this.host;
                Context context = (Context) this.first;
                String fileName = (String) this.middle;
                Uri uri = (Uri) this.last;
                // Stays null if creating the directory throws, so the finally block then passes
                // null to deleteRecursively.
                File cacheDir = null;
                try {
                    // Cancellation is checked before the copy and again after it, so a cancel
                    // during a long copy stops before installation starts.
                    ApkInstallUtils.throwIfCancelled(callback);
                    ApkInstallUtils.postProgress(callback, -1, "正在复制安装包到缓存");
                    File createdDir = ApkInstallUtils.createInstallCacheDir(context, "uri_");
                    cacheDir = createdDir;
                    File packageFile = new File(createdDir, ApkInstallUtils.sanitizeFileName(fileName));
                    ApkInstallUtils.copyUriToFile(context, uri, packageFile, callback);
                    ApkInstallUtils.throwIfCancelled(callback);
                    // isApk on the file name picks the path: a single archive goes to the system
                    // installer, anything else is handled as a split bundle followed by a
                    // confirmation toast.
                    if (ApkUtils.isApk(fileName)) {
                        ApkInstallUtils.postProgress(callback, -1, "正在打开系统安装程序");
                        ApkInstallUtils.installFromArchive(context, packageFile);
                    } else {
                        ApkInstallUtils.installSplitBundle(context, packageFile, callback);
                        ApkInstallUtils.showToast(context, "请确认安装安装包");
                    }
                } catch (CancelException ignored) {
                } catch (Exception e) {
                    Log.w("ApkInstallHelper", "URI package install failed: " + ApkInstallUtils.errorMessageOf(e), e);
                    ApkInstallUtils.showToast(context, "无法安装安装包: " + ApkInstallUtils.errorMessageOf(e));
                } finally {
                    ApkInstallUtils.deleteRecursively(cacheDir);
                    ApkInstallUtils.postFinished(callback);
                }
                return;
            }
            // Runs on a worker thread; recording that thread lets the operation reach it on
            // cancel, and the finally block clears it on every exit.
            case 1: {
                FeedbackActivity feedbackActivity = (FeedbackActivity) this.host;
                CancellableOperation operation = (CancellableOperation) this.first;
                String content = (String) this.middle;
                String contact = (String) this.last;
                operation.runningThread = Thread.currentThread();
                ArrayList images = new ArrayList();
                File video = null;
                try {
                    try {
                        feedbackActivity.historyManager.showStatus("正在处理附件...");
                        // Each attachment is copied into a local file, with a cancellation check
                        // before each copy; a null result is skipped, so only copies that
                        // succeeded are uploaded.
                        Iterator it = feedbackActivity.attachments.iterator();
                        while (it.hasNext()) {
                            Uri attachment = (Uri) it.next();
                            operation.throwIfCancelled();
                            File copyAttachment = feedbackActivity.copyAttachment(attachment, "image", operation);
                            if (copyAttachment != null) {
                                images.add(copyAttachment);
                            }
                        }
                        if (feedbackActivity.videoUri != null) {
                            operation.throwIfCancelled();
                            video = feedbackActivity.copyAttachment(feedbackActivity.videoUri, "video", operation);
                        }
                        operation.throwIfCancelled();
                        // The same list is handed to the request and to the AnimatorContext
                        // callback, so case 2 later deletes exactly the files that were uploaded.
                        ArrayList uploads = new ArrayList(images);
                        feedbackActivity.historyManager.showStatus(feedbackActivity.getString(R.string.feedback_submitting));
                        Call call = feedbackActivity.historyCall = ApiClient.getInstance(feedbackActivity).submitFeedback(content, contact, uploads, video, new AnimatorContext(feedbackActivity, uploads, video, operation));
                        // Cancels the request if the operation gets cancelled
                        DeferredAction cancelAction = new DeferredAction(8, call);
                        // The hook is registered first and the state checked after, so a cancel
                        // that landed before registration still has the hook run directly.
                        operation.cancelHooks.add(cancelAction);
                        if (operation.isCancelled()) {
                            CancellableOperation.runHook(cancelAction);
                        }
                        // On success the copied files are kept; they are deleted by the upload
                        // callback in case 2, not here.
                        return;
                    } catch (Exception exception) {
                        // On failure the copies made so far are deleted and the error is reported
                        // on the UI thread.
                        FeedbackActivity.deleteFiles(video, images);
                        feedbackActivity.runOnUiThread(new BackgroundTask2(feedbackActivity, operation, exception, 5));
                        return;
                    }
                } finally {
                    operation.clearRunningThread(Thread.currentThread());
                }
            }
            // Upload completion: temp files are deleted first in both outcomes; a cancelled upload
            // only finishes the upload state, while a successful one also clears the form and
            // moves to the history section.
            case 2: {
                AnimatorContext animatorContext = (AnimatorContext) this.host;
                ArrayList images = (ArrayList) this.first;
                File video = (File) this.middle;
                CancellableOperation operation = (CancellableOperation) this.last;
                FeedbackActivity feedbackActivity = animatorContext.feedback;
                FeedbackActivity.deleteFiles(video, images);
                if (operation.isCancelled()) {
                    feedbackActivity.finishUpload(operation, true);
                } else {
                    feedbackActivity.finishUpload(operation, false);
                    feedbackActivity.contentInput.setText("");
                    feedbackActivity.contactInput.setText("");
                    feedbackActivity.attachments.clear();
                    feedbackActivity.imageAdapter.clear();
                    feedbackActivity.videoUri = null;
                    feedbackActivity.addVideoLayout.setVisibility(View.VISIBLE);
                    feedbackActivity.videoPreviewContainer.setVisibility(View.GONE);
                    feedbackActivity.videoThumbnail.setImageDrawable(null);
                    Toaster.show(0, feedbackActivity, feedbackActivity.getString(R.string.feedback_submit_success_history));
                    TabLayout feedbackTabs = feedbackActivity.tabLayout;
                    TabLayout.Tab tabEntry = null;
                    // The history tab is taken as index 1 only when at least two tabs exist;
                    // otherwise tabEntry stays null.
                    if (1 < feedbackTabs.getTabCount()) {
                        tabEntry = feedbackTabs.getTabAt(1);
                    }
                    // Cleared so the history section loads fresh data, which then includes the new
                    // submission.
                    feedbackActivity.historyLoaded = false;
                    if (tabEntry != null) {
                        TabLayout tabLayout = tabEntry.parent;
                        if (tabLayout == null) {
                            throw new IllegalArgumentException("Tab not attached to a TabLayout");
                        } else if (tabLayout.getSelectedTabPosition() != -1 && tabLayout.getSelectedTabPosition() == tabEntry.getPosition()) {
                            feedbackActivity.switchSection(true, true);
                        } else {
                            tabEntry.select();
                        }
                    } else {
                        feedbackActivity.switchSection(true, true);
                    }
                }
                return;
            }
            // Refreshes the list and empty state only while the dialog is showing, so a closed
            // dialog's views are not touched.
            case 3: {
                MainActivity mainActivity = (MainActivity) this.host;
                LinearLayout linearLayout = (LinearLayout) this.first;
                RecyclerView recyclerView = (RecyclerView) this.middle;
                ImageView imageView = (ImageView) this.last;
                Dialog dialog = mainActivity.dialog;
                if (dialog != null && dialog.isShowing()) {
                    if (mainActivity.fileAdapter != null) {
                        mainActivity.fileAdapter.reloadItems();
                    }
                    mainActivity.updateEmptyState(linearLayout, recyclerView, imageView);
                }
                return;
            }
            // Checks format support on the current thread and hands the boolean to a
            // TextUpdateTask on the UI thread.
            case 4: {
                MainActivity mainActivity = (MainActivity) this.host;
                String name = (String) this.middle;
                mainActivity.runOnUiThread(new TextUpdateTask(mainActivity, (GeneralDialog) this.first, (TextView) this.last, mainActivity.archiveReader.isSupported(name)));
                return;
            }
            // The one-element arrays are mutable holders shared with the code that built this
            // task; nothing happens unless active[0] is true and an adapter is present.
            case 5: {
                boolean[] active = (boolean[]) this.host;
                FilePickerAdapter[] adapters = (FilePickerAdapter[]) this.first;
                TextView[] labels = (TextView[]) this.middle;
                TextView emptyView = (TextView) this.last;
                if (active[0] && adapters[0] != null) {
                    ArrayList selectedItems = adapters[0].getSelectedItems();
                    if (labels[0] != null) {
                        // The label is shown only when at least one item is selected.
                        labels[0].setVisibility(selectedItems.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                    emptyView.setVisibility(View.GONE);
                    return;
                }
                return;
            }
            // Computes the total size of the picked Uris and, unless cancelled, posts it to a
            // ProgressTask on the UI thread.
            case 6: {
                MainActivity mainActivity = (MainActivity) this.host;
                CancellableOperation operation = (CancellableOperation) this.first;
                ArrayList uris = (ArrayList) this.middle;
                BackgroundTask2 backgroundTask = (BackgroundTask2) this.last;
                MainActivity.bindToCurrentThread(operation);
                long totalSize;
                try {
                    totalSize = mainActivity.computeTotalSize(uris, operation);
                } catch (CancelException ignored) {
                    return;
                } catch (Exception e) {
                    if (!MainActivity.isCancelled(operation)) {
                        Log.w("MainActivity", "Failed to calculate compression source size", e);
                    }
                    // A failed size calculation falls back to 0 so the progress step still runs.
                    totalSize = 0L;
                } finally {
                    mainActivity.releaseTask(operation);
                }
                if (!MainActivity.isCancelled(operation)) {
                    mainActivity.runOnUiThread(new ProgressTask(mainActivity, totalSize, backgroundTask));
                }
                return;
            }
            // Builds and enqueues a compression job: readable file paths are used directly, other
            // items are copied into the cache and scheduled for deletion on the operation.
            case 7: {
                MainActivity mainActivity = (MainActivity) this.host;
                CancellableOperation operation = (CancellableOperation) this.first;
                ArrayList uris = (ArrayList) this.last;
                String password = (String) this.middle;
                MainActivity.bindToCurrentThread(operation);
                try {
                    operation.throwIfCancelled();
                    mainActivity.runOnUiThread(new ToastTask(mainActivity, 16));
                    // Too little space only posts a warning toast; the compression still proceeds.
                    if (!mainActivity.hasEnoughSpace(mainActivity.computeTotalSize(uris, operation))) {
                        mainActivity.runOnUiThread(new ToastTask(mainActivity, 17));
                    }
                    ArrayList files = new ArrayList();
                    ArrayList tempFiles = new ArrayList();
                    Iterator it = uris.iterator();
                    // Stays true while every item could be read directly from its file path
                    boolean allDirect = true;
                    while (it.hasNext()) {
                        Uri uri = (Uri) it.next();
                        operation.throwIfCancelled();
                        DocumentFile document = DocumentFile.fromSingleUri(mainActivity, uri);
                        boolean isDirectory = document.isDirectory();
                        String filePathFromUri = mainActivity.getFilePathFromUri(uri);
                        // A readable local path is used as is, so nothing is copied and allDirect
                        // stays true for this item.
                        if (filePathFromUri != null) {
                            File directFile = new File(filePathFromUri);
                            if (directFile.exists() && directFile.canRead()) {
                                files.add(directFile);
                                continue;
                            }
                        }
                        if (isDirectory) {
                            mainActivity.runOnUiThread(new ToastTask(mainActivity, 18));
                            String displayName = document.getName();
                            String folderName = displayName != null ? displayName : "folder";
                            // Example: a folder named Photos at 12345 ms becomes
                            // folder_cache_Photos_12345 in the cache directory; a null name uses
                            // folder.
                            File folderCache = new File(mainActivity.getCacheDir(), "folder_cache_" + folderName + "_" + System.currentTimeMillis());
                            // Scheduled for recursive deletion before the copy starts, so a partly
                            // copied tree is also removed.
                            operation.scheduleDelete(folderCache, true);
                            // The folder is added only when copyDocumentTree reports success.
                            if (FileArchiveUtils.copyDocumentTree(mainActivity, document, folderCache, new MultiTypeHandler(4, operation))) {
                                files.add(folderCache);
                                tempFiles.add(folderCache);
                            }
                        } else {
                            File copiedFile = mainActivity.copyUriToCache(uri, operation);
                            // A failed copy returns null and the item is dropped without an error.
                            if (copiedFile != null) {
                                operation.scheduleDelete(copiedFile, false);
                                files.add(copiedFile);
                                tempFiles.add(copiedFile);
                            }
                        }
                        // Reached only by items not taken directly, so one copied or dropped item
                        // makes allDirect false.
                        allDirect = false;
                    }
                    operation.throwIfCancelled();
                    // With an empty uris list, allDirect stays true and files stays empty, so both
                    // toast 19 and toast 21 are posted.
                    if (allDirect) {
                        mainActivity.runOnUiThread(new ToastTask(mainActivity, 19));
                    } else if (!tempFiles.isEmpty()) {
                        mainActivity.runOnUiThread(new ToastTask(mainActivity, 20));
                    }
                    if (files.isEmpty()) {
                        mainActivity.runOnUiThread(new ToastTask(mainActivity, 21));
                        return;
                    }
                    // resolveStageTarget supplies the destination in dest and an optional note; a
                    // null dest stops here with an error, while a non-null note only shows a
                    // dialog and the job continues.
                    ExtractResult resolveStageTarget = mainActivity.resolveStageTarget(true);
                    File outputDir = (File) resolveStageTarget.dest;
                    if (outputDir == null) {
                        mainActivity.runOnUiThread(new ArchiveErrorTask(mainActivity, MainActivity.resolveOutputDirMessage(resolveStageTarget), 5));
                        return;
                    }
                    if (((String) resolveStageTarget.note) != null) {
                        mainActivity.runOnUiThread(new ResultDialogRunnable(mainActivity, resolveStageTarget, 1));
                    }
                    File createArchiveFile = mainActivity.createArchiveFile(outputDir);
                    if (createArchiveFile == null) {
                        mainActivity.runOnUiThread(new ToastTask(mainActivity, 22));
                        return;
                    }
                    Log.w("MainActivity", "compress submit mode=files dest=" + createArchiveFile.getAbsolutePath() + " password=" + MainActivity.describeSecretDigest(password) + " deviceBound=" + mainActivity.cancelled2 + " items=" + files.size());
                    // The builder gets the absolute paths of all items, the archive path as
                    // subtitle, the password as location, and cancelled2 as recursive, the same
                    // flag logged above as deviceBound.
                    TaskBuilder taskBuilder = new TaskBuilder(1);
                    taskBuilder.paths = MainActivity.toAbsolutePaths(files);
                    taskBuilder.subtitle = createArchiveFile.getAbsolutePath();
                    taskBuilder.location = password;
                    taskBuilder.recursive = mainActivity.cancelled2;
                    taskBuilder.includeHidden = true;
                    MainActivity.applyPickResult(taskBuilder, resolveStageTarget);
                    ArchiveJob build = taskBuilder.build();
                    // URI grants are applied only to the cache copies, not to files read directly.
                    MainActivity.grantFileUris(build, tempFiles);
                    mainActivity.enqueueTask(build);
                    return;
                } catch (CancelException ignored) {
                } catch (Exception e) {
                    if (!MainActivity.isCancelled(operation)) {
                        e.printStackTrace();
                        mainActivity.runOnUiThread(new ErrorTask(mainActivity, e, 2));
                    }
                } finally {
                    // Runs on every exit, including the early returns inside the try.
                    mainActivity.releaseTask(operation);
                }
                return;
            }
            // Reports an extraction to a chosen destination: when tryExtractArchive returns false,
            // a result notice naming destination and source is posted through the helper's main
            // handler.
            case 8: {
                MainActivity mainActivity = (MainActivity) this.host;
                String source = (String) this.middle;
                ExtractResult extractResult = (ExtractResult) this.first;
                String destination = (String) this.last;
                if (!mainActivity.tryExtractArchive(MainActivity.parseUriOrNull(source), (Uri) extractResult.uri, destination)) {
                    OpenTargetHelper dialogHelper = mainActivity.dialogHelper;
                    dialogHelper.mainHandler.post(new ResultNoticeTask(dialogHelper, "解压成功", "文件已导出到指定目录", destination, source));
                }
                // With auto_install_apk enabled, a toast explains that packages are not installed
                // automatically in this mode; both paths then return.
                if (mainActivity.storageHelper.prefs.getBoolean("auto_install_apk", false)) {
                    Toaster.show(1, mainActivity, "系统目录模式下不会自动安装安装包，请到目标目录手动安装");
                    return;
                }
                return;
            }
            // Resets the session, turns relative paths off, applies the query, and shows the empty
            // view only when the filtered adapter has no items.
            case 9: {
                ArchiveSession archiveSession = (ArchiveSession) this.host;
                FilePickerAdapter[] adapters = (FilePickerAdapter[]) this.first;
                String query = (String) this.middle;
                TextView emptyView = (TextView) this.last;
                archiveSession.reset();
                adapters[0].setShowRelativePath(false);
                adapters[0].setQuery(query);
                emptyView.setVisibility(adapters[0].getItemCount() == 0 ? View.VISIBLE : View.GONE);
                return;
            }
            case 10:
                decryptPassword();
                return;
            // Ignored while the helper is waiting; otherwise any pending dialog task is removed
            // and replaced by a new one posted 200 ms later, so a burst of calls shows only the
            // last result.
            default: {
                OpenTargetHelper openTargetHelper = (OpenTargetHelper) this.host;
                String title = (String) this.middle;
                String message = (String) this.first;
                String detail = (String) this.last;
                if (!openTargetHelper.waiting) {
                    openTargetHelper.postRefresh();
                    Handler handler = openTargetHelper.mainHandler;
                    ResultDialogTask pendingTask = openTargetHelper.pendingTimeout;
                    if (pendingTask != null) {
                        handler.removeCallbacks(pendingTask);
                        openTargetHelper.pendingTimeout = null;
                    }
                    ResultDialogTask resultDialogTask = new ResultDialogTask(openTargetHelper, false, title, message, detail, null, 0);
                    openTargetHelper.pendingTimeout = resultDialogTask;
                    handler.postDelayed(resultDialogTask, 200);
                    return;
                }
                return;
            }
        }
    }
}
