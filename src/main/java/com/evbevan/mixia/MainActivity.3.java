package com.evbevan.mixia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicLong;
import unnamed.AbortException;
import unnamed.ActionController;
import unnamed.ActivityCallbacks;
import unnamed.ActivityHolder;
import unnamed.ApkSourceInfo;
import unnamed.ArchiveChoiceListener;
import unnamed.ArchiveEntry;
import unnamed.ArchiveListing;
import unnamed.ArchivePreviewUtils;
import unnamed.ArchiveServiceConnector;
import unnamed.BusyStateRunnable;
import unnamed.ClickListener;
import unnamed.ColorUtils;
import unnamed.ConfirmListener;
import unnamed.ContextUtils;
import unnamed.DialogBuilder;
import unnamed.DialogClickListener;
import unnamed.DialogConfirmRunnable;
import unnamed.DialogUtils;
import unnamed.DismissListener;
import unnamed.EditorActionListener;
import unnamed.EntryHolder;
import unnamed.EntryModel;
import unnamed.EntryRecord;
import unnamed.FeedbackSubmitter;
import unnamed.FilePathAction;
import unnamed.FilePreviewSession;
import unnamed.FilterListener;
import unnamed.FocusListener;
import unnamed.ItemVisibilityUpdater;
import unnamed.JobCancelledException;
import unnamed.JobController;
import unnamed.KeyClickListener;
import unnamed.KeystoreCrypto;
import unnamed.MessageRunnable;
import unnamed.MessageTask;
import unnamed.OpenArchiveRunnable;
import unnamed.PendingItem;
import unnamed.PreviewState;
import unnamed.QueryCallback;
import unnamed.SearchController;
import unnamed.SearchRunnable;
import unnamed.SelectionClickListener;
import unnamed.SelectionListener;
import unnamed.ShowDialogListener;
import unnamed.SortClickListener;
import unnamed.StorageSettings;
import unnamed.StringHelper;
import unnamed.TextUpdateTask;
import unnamed.ToastTask;
import unnamed.TreePathAction;
import unnamed.TrimTextWatcher;
import unnamed.UpClickListener;

/**
 * Main screen. It drives the file pickers and the archive preview, and it holds the preview
 * history and any retry that is waiting for a password.
 */
public class MainActivity extends AppCompatActivity implements ActivityCallbacks {
    public ImageView iconImage;
    public ArchiveServiceConnector activityHelper;
    public JobController archiveSession;
    public SearchController dialogHelper;
    public FeedbackSubmitter consentManager;
    public StorageSettings storageSettings;
    public Intent launchIntent;
    public KeystoreCrypto archiveReader;
    public StorageSettings archiveEntry;
    public SharedPreferences prefs;
    /**
     * Pending archive operation. 1 means nothing is pending. runPendingFileOp resets it to 1
     * before it acts, so each request runs once.
     */
    public int archiveState = 1;
    public int previewState = 0;
    public String lastPath = null;
    public Uri previewUri = null;
    public boolean busy2 = false;
    public EntryHolder currentEntry = null;
    /**
     * One counter for both preview log lines and retry records. Every preview run and every retry
     * takes the next value, so their ids never repeat and can be put in order.
     */
    public final AtomicLong attemptCounter = new AtomicLong();
    /**
     * The last element is the current preview session. Its size is the nesting depth; more than
     * one means an archive opened from inside another.
     */
    public final ArrayDeque<PreviewState> historyStack = new ArrayDeque<>();
    /**
     * Pending picker request. 1 means nothing is pending; 2, 3 and 4 pick the picker kind in
     * runPendingPicker.
     */
    public int pendingPickerOp = 1;
    public String pendingValue = null;
    public ArrayList itemList = new ArrayList<>();
    public ArrayList secondaryItems;

    /**
     * Wires enter, key, focus and go-button handlers to one shared FilePathAction. Nothing is
     * wired when pathInput or reload is null, or when currentDir is empty. currentDir itself must
     * not be null. The go button is optional.
     */
    public final void setupFilePathInput(EditText pathInput, TextView goButton, File[] currentDir, EditText searchInput,
            String[] currentPath, Runnable reload) {
        if (pathInput != null && currentDir.length != 0 && reload != null) {
            FilePathAction action = new FilePathAction(this, pathInput, currentDir, currentPath, searchInput, reload, 0);
            pathInput.setOnEditorActionListener(new EditorActionListener(action, 0));
            pathInput.setOnKeyListener(new KeyClickListener(action, 0));
            pathInput.setOnFocusChangeListener(new FocusListener(pathInput, currentDir, action, 0));
            if (goButton != null) {
                goButton.setOnClickListener(new ClickListener(5, action));
            }
        }
    }

    public final String getFileNameFromUri(Uri uri) {
        String result = "content".equals(uri.getScheme())
                ? (String) ContextUtils.queryWith(this, uri, null, "query uri file name", null, new QueryCallback(12))
                : null;
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) result = result.substring(cut + 1);
        }
        return result;
    }

    /**
     * The request is read and reset to 1 before anything runs. A picker that fails or triggers
     * again then cannot replay the same request. Values other than 2, 3 and 4 do nothing.
     */
    public final void runPendingPicker() {
        int op = pendingPickerOp;
        pendingPickerOp = 1;

        if (op == 2) {
            ApkSourceInfo root;
            StorageSettings settings = this.archiveEntry;
            if (settings != null) {
                Uri uri = settings.getRootTreeUri();
                if (uri != null) {
                    try {
                        root = ApkSourceInfo.fromTreeUri(settings.context, uri);
                    } catch (Exception ignored) {
                        root = null;
                    }
                } else {
                    root = null;
                }
            } else {
                root = null;
            }
            // A stored tree URI that is missing or cannot be opened counts the same as having no
            // grant.
            if (root == null) {
                // 尚未获得目录授权，转到授权流程。
                openTreePicker(2);
                return;
            }

            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_file_picker, null);
            EditText etCurrentPath = dialogView.findViewById(R.id.tv_current_path);
            TextView btnGoPath = dialogView.findViewById(R.id.btn_go_path);
            TextView tvSelectedCount = dialogView.findViewById(R.id.tv_selected_count);
            TextView btnUp = dialogView.findViewById(R.id.btn_up);
            TextView btnSelectCurrent = dialogView.findViewById(R.id.btn_select_current);
            TextView btnSelectAll = dialogView.findViewById(R.id.btn_select_all);
            TextView btnSort = dialogView.findViewById(R.id.btn_sort);
            EditText etSearch = dialogView.findViewById(R.id.et_search);
            TextView btnSearch = dialogView.findViewById(R.id.btn_search);
            TextView tvEmpty = dialogView.findViewById(R.id.tv_empty);
            RecyclerView rvFiles = dialogView.findViewById(R.id.rv_files);
            View layoutLoading = dialogView.findViewById(R.id.layout_loading);

            // 状态
            HashSet selectedPaths = new HashSet<>();
            // One-element arrays act as mutable slots shared by the listeners built below. Some
            // slots, such as adapter and dialogActionHuman, are filled only after the listeners
            // that read them exist.
            ApkSourceInfo[] currentDirectory = {root};
            String[] treeUrl = new String[1];
            String rootPath = treeUrl[0] = getRootPath();
            String[] currentSort = {""};
            ArchiveEntry[] adapterPtr = buildFeatures();
            ArrayList currentFiles = new ArrayList<>();
            ActionController resultDialog = new ActionController();
            ActionController dialogActionHandler = new ActionController();
            ActionController onNextDirectoryRequested = new ActionController();
            boolean[] progressRestore = {false};
            TextView[] persistedRoot = new TextView[1];
            PendingItem[] dialogHolder = new PendingItem[1];
            Runnable[] dialogActionHuman = new Runnable[1];
            Runnable[] dialogExecutor = new Runnable[1];

            rvFiles.setLayoutManager(new LinearLayoutManager(this));
            rvFiles.setHasFixedSize(true);
            rvFiles.setItemAnimator(null);

            EntryModel[] adapter = new EntryModel[1];
            EntryModel selectorAdapter = new EntryModel(selectedPaths,
                    new ConfirmListener(onNextDirectoryRequested, adapter, currentFiles, currentDirectory, treeUrl,
                            currentSort, etSearch, dialogActionHuman, 0),
                    null,
                    new SelectionListener(this, currentDirectory, dialogHolder, selectedPaths, dialogActionHuman, treeUrl,
                            tvSelectedCount, btnSelectAll, btnSelectCurrent, adapter),
                    new FilterListener(0, tvSelectedCount, btnSelectAll, btnSelectCurrent, this, selectedPaths, adapter,
                            currentDirectory, treeUrl),
                    true);
            // This must be set before the adapter's own listeners or setSortOrder read adapter[0].
            adapter[0] = selectorAdapter;
            selectorAdapter.onFileChosen = new ArchiveChoiceListener(this, rootPath, onNextDirectoryRequested, adapter,
                    currentFiles, currentDirectory, treeUrl, currentSort, etSearch, dialogActionHuman, 0);
            selectorAdapter.multiSelect = true;
            selectorAdapter.applySelectionMode();
            adapter[0].setSortOrder(adapterPtr[0]);
            rvFiles.setAdapter(adapter[0]);

            // This must be assigned before setupTreePathInput, which is handed the current value
            // of dialogActionHuman[0] rather than the slot.
            dialogActionHuman[0] = new OpenArchiveRunnable(this, onNextDirectoryRequested, adapter, dialogActionHandler,
                    currentDirectory, root, dialogHolder, treeUrl, currentFiles, rootPath, etCurrentPath, tvSelectedCount,
                    btnUp, btnSelectAll, btnSelectCurrent, btnGoPath, etSearch, rvFiles, layoutLoading, tvEmpty,
                    selectedPaths, currentSort, resultDialog, progressRestore, persistedRoot);
            BusyStateRunnable busyUpdater = new BusyStateRunnable(this, adapter, progressRestore, layoutLoading, tvEmpty,
                    rvFiles, etCurrentPath, etSearch, btnGoPath, btnUp, btnSelectAll, btnSelectCurrent, persistedRoot, 0);

            styleSortButton(btnSort, adapterPtr, new ItemVisibilityUpdater(adapter, adapterPtr, tvEmpty, 1));
            setupTreePathInput(etCurrentPath, btnGoPath, root, rootPath, currentDirectory, treeUrl, etSearch, currentSort,
                    dialogActionHuman[0], dialogActionHandler, busyUpdater);

            SearchRunnable searchActionExecutor = new SearchRunnable(this, etSearch, onNextDirectoryRequested, adapter,
                    currentSort, dialogActionHuman, resultDialog, dialogActionHandler, progressRestore, layoutLoading,
                    tvEmpty, rvFiles, etCurrentPath, btnGoPath, btnUp, btnSelectAll, btnSelectCurrent, btnSearch,
                    persistedRoot, dialogExecutor, currentFiles, currentDirectory, treeUrl, tvSelectedCount,
                    selectedPaths, root, rootPath, 0);
            setupSearchButton(etSearch, btnSearch, searchActionExecutor);

            btnUp.setOnClickListener(new UpClickListener(currentFiles, currentDirectory, treeUrl, currentSort, etSearch,
                    dialogActionHuman, 0));
            btnSelectAll.setOnClickListener(new SelectionClickListener(1, tvSelectedCount, btnSelectAll, btnSelectCurrent,
                    this, selectedPaths, adapter, currentDirectory, treeUrl));
            SelectionClickListener onSelectCurrentClicked = new SelectionClickListener(this, currentDirectory,
                    selectedPaths, treeUrl, tvSelectedCount, btnSelectAll, btnSelectCurrent, adapter);
            btnSelectCurrent.setOnClickListener(onSelectCurrentClicked);

            etSearch.addTextChangedListener(new TrimTextWatcher(currentSort, adapter, tvEmpty, 0));

            DialogBuilder builder = new DialogBuilder(this);
            builder.title = "\u9009\u62e9\u6587\u4ef6\u548c\u6587\u4ef6\u5939";
            builder.view = dialogView;
            builder.cancelable = true;
            builder.positiveText = "\u786e\u5b9a";
            builder.positiveListener = null;
            builder.negativeText = "\u53d6\u6d88";
            builder.negativeListener = null;
            PendingItem pick = builder.build();
            // The slot is filled before show(), so the show listener and SelectionListener can
            // reach the dialog.
            dialogHolder[0] = pick;
            DialogUtils.bindAction(new DialogConfirmRunnable(progressRestore, dialogExecutor, currentFiles, btnUp, 1), pick);
            pick.setOnShowListener(new ShowDialogListener(this, pick, persistedRoot, progressRestore, dialogExecutor,
                    adapter, rootPath, currentDirectory, treeUrl));
            pick.setOnDismissListener(new DismissListener(resultDialog, dialogActionHandler, onNextDirectoryRequested, 0));
            pick.show();

            // 初始加载
            dialogActionHuman[0].run();
            return;
        }
        if (op == 3) {
            showFilePicker2(false);
            return;
        }
        if (op == 4) {
            showFilePicker2(true);
        }
    }

    /**
     * Does nothing when there is no dialog or no negative button. Otherwise it re-enables the
     * button at full opacity and routes its clicks to DialogClickListener.
     */
    public final void styleLinkButton(PendingItem dialog, boolean[] actionHandler, Runnable dialogHandler) {
        if (dialog == null) {
            return;
        }
        TextView button = dialog.negativeView;
        if (button == null) {
            return;
        }
        button.setTextColor(ColorUtils.getColor(this, R.color.link));
        button.setEnabled(true);
        button.setAlpha(1.0f);
        button.setOnClickListener(new DialogClickListener(actionHandler, dialogHandler, dialog, 0));
    }

    /**
     * State 2 warns with true and then opens the chooser. State 3 warns with false and then opens
     * the archive type dialog. The state is cleared before either runs.
     */
    public final void runPendingFileOp() {
        int op = archiveState;
        archiveState = 1;

        if (op == 2) {
            warnMissingDirectory(true);
            showChooserDialog();
            return;
        }
        if (op == 3) {
            warnMissingDirectory(false);
            showArchiveTypeDialog();
        }
    }

    /**
     * Returns null when the URI does not resolve to a local file.
     */
    public final String getFilePathFromUri(Uri uri) {
        File file = DialogUtils.resolveFileFromUri(this, uri);
        return file != null ? file.getAbsolutePath() : null;
    }

    /**
     * Points the top history session at the file, or creates one if the history is empty, then
     * loads it. On a password error with no retry already pending, it records a retry scoped to
     * this archive or its child.
     */
    public final void startPreview(File file, boolean keepAfterUse, String displayName, String overridePassword) {
        PreviewState session = getTopSession();
        // This is taken before a session may be pushed, so it is true only for an existing nested
        // session.
        boolean shouldStartNewSession = session != null && historyStack.size() > 1;

        if (session == null) {
            session = new PreviewState();
            historyStack.addLast(session);
        }

        Closeable previousSource = session.source;

        session.file = file;
        session.keepAfterUse = keepAfterUse;
        session.tempFile = keepAfterUse ? file : null;
        session.displayName = displayName;
        session.sourceUri = previewUri;
        session.title = displayName;
        session.fingerprint = computeFileFingerprint(file);
        // A nested archive with no explicit password resolves its password from the fingerprint
        // alone. Every other case also weighs overridePassword.
        if (shouldStartNewSession && TextUtils.isEmpty(overridePassword)) {
            session.password = resolveDisplayName(session.fingerprint);
        } else {
            session.password = resolvePassword(session.fingerprint, overridePassword, null).password;
        }
        String password = session.password;
        byte[] bytes = ArchivePreviewUtils.BYTES;
        FilePreviewSession source = new FilePreviewSession(file, keepAfterUse, keepAfterUse ? file : null, displayName,
                password);
        session.source = source;
        // The old source is closed only after the new one is installed, and only if it is a
        // different object. Close errors are ignored so that they cannot abort the new preview.
        if (previousSource != null && previousSource != source) {
            try {
                previousSource.close();
            } catch (Exception ignored) {
            }
        }

        logPreviewState("preview-run-resolved", attemptCounter.incrementAndGet(), session,
                "display=" + describeTextDigest(displayName));
        applyPreviewSource();
        try {
            populatePreview(session, new ActivityHolder(this, 0));
            JobController job = this.archiveSession;
            if (job != null) job.throwIfCancelled();
            // The password is cached only after the listing loaded and the job was not cancelled.
            // A wrong password therefore never gets stored.
            cachePasswordChecked(session.fingerprint, session.password);
            String label = session.title;
            ArchiveListing entry = session.listing;
            runOnUiThread(new TextUpdateTask(this, false, label, entry));
        } catch (Exception e) {
            if (!isCancelled(this.archiveSession) && !JobController.isCancellation(e)) {
                String message = e.getMessage();
                if (isPasswordError(message) && this.currentEntry == null) {
                    setRetryPending(shouldStartNewSession ? "child_archive" : "current_archive", session, null, null,
                            null);
                }
                runOnUiThread(new MessageTask(this, message, 0));
                return;
            }
            // This is reached only on cancellation. State is reset and a notice is shown instead
            // of an error message.
            resetState2();
            runOnUiThread(new ToastTask(this, 4));
        }
    }

    /**
     * Does nothing for a null view or an empty array. A null slot falls back to defaults for
     * display only and is not written back. Modes 1, 3 and 4 have their own labels, and every
     * other mode uses the name label.
     */
    public final void styleSortButton(TextView view, ArchiveEntry[] sortOrder, Runnable onChanged) {
        if (view != null && sortOrder.length != 0) {
            ArchiveEntry order = sortOrder[0];
            if (order == null) {
                order = ArchiveEntry.defaults();
            }
            StringBuilder builder = new StringBuilder();
            int mode = order.sortMode;
            view.setText(builder.append(mode == 1 ? "\u6309\u4fee\u6539\u65f6\u95f4"
                    : mode == 3 ? "\u6309\u6587\u4ef6\u5927\u5c0f"
                    : mode == 4 ? "\u6309\u6587\u4ef6\u7c7b\u578b" : "\u6309\u6587\u4ef6\u540d\u79f0").append(" ")
                    .append(order.ascending ? "\u2191" : "\u2193").toString());
            view.setOnClickListener(new SortClickListener(this, sortOrder, view, onChanged, 1));
        }
    }

    /**
     * Same guards as setupFilePathInput. Only an editor action and the go button trigger the
     * action here; there are no key or focus handlers.
     */
    public final void setupTreePathInput(EditText pathInput, TextView goButton, ApkSourceInfo root, String rootPath,
            ApkSourceInfo[] currentDirectory, String[] currentPath, EditText searchInput, String[] searchQuery,
            Runnable reload, ActionController pendingAction, Runnable busyUpdater) {
        if (pathInput != null && currentDirectory.length != 0 && reload != null) {
            TreePathAction action = new TreePathAction(this, pathInput, rootPath, busyUpdater, pendingAction, root,
                    currentDirectory, currentPath, searchQuery, searchInput, reload);
            pathInput.setOnEditorActionListener(new EditorActionListener(action, 1));
            if (goButton != null) {
                goButton.setOnClickListener(new ClickListener(6, action));
            }
        }
    }

    /**
     * Returns a hex SHA-256 key that stays the same for the same content. A readable local file
     * uses computeFileFingerprint instead. If hashing fails, the key becomes "uri:size", which is
     * not hex.
     */
    public final String computeUriKey(Uri uri, long size) {
        if (uri == null) return null;

        String pathFromUri = getFilePathFromUri(uri);
        if (pathFromUri != null) {
            File file = new File(pathFromUri);
            if (file.exists()) return computeFileFingerprint(file);
        }
        try {
            // 以大小和首、中、尾三段内容计算指纹。
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The size goes in as 8 bytes, most significant first. For example, size 65536 adds 00
            // 00 00 00 00 01 00 00.
            for (int shift = 56; shift >= 0; shift -= 8) {
                digest.update((byte) (size >>> shift));
            }
            updateFingerprint(uri, digest, 0L);
            // Files up to 65536 bytes are sampled only at offset 0. For size 1,000,000 the extra
            // offsets are 467,232 for the middle and 934,464 for the tail.
            if (size > 65536L) {
                updateFingerprint(uri, digest, Math.max(0L, size / 2L - 32768L));
                updateFingerprint(uri, digest, Math.max(0L, size - 65536L));
            }
            return toHex(digest.digest());
        } catch (Exception ignored) {
            return uri.toString() + ":" + size;
        }
    }

    /**
     * Copies the source into the cache under a content-derived name and reuses an earlier copy
     * when it still matches. It returns null only if the fallback copy fails too.
     */
    public final File cachePreviewSource(Uri uri, JobController cancellable) {
        if (uri == null) {
            return null;
        }
        try {
            long size = getSourceSizeWithFallback(uri);
            String key = computeUriKey(uri, size);
            String fileNameForExt = getFileNameFromUri(uri);
            String ext = "";
            if (fileNameForExt != null) {
                int dot = fileNameForExt.lastIndexOf('.');
                // The extension keeps its dot and only the last suffix. For example, "a.tar.gz"
                // gives ".gz", and a name with no dot gives "".
                if (dot >= 0 && dot < fileNameForExt.length()) ext = fileNameForExt.substring(dot);
            }
            File file = new File(getCacheDir(), "preview_src_" + key + ext);
            if (file.exists() && file.isFile()) {
                // When the size is unknown (0 or less), any existing copy is accepted. Otherwise a
                // copy whose length differs is deleted and copied again.
                if (size <= 0L || file.length() == size) {
                    runOnUiThread(new ToastTask(this, 1));
                    return file;
                }
                file.delete();
            }
            ensurePreviewCacheSpace(size);
            return copyUriToTarget(uri, file, size, cancellable);
        } catch (AbortException protocolError) {
            throw protocolError;
        } catch (Exception e) {
            e.printStackTrace();

            // 退回为按原文件名直接复制到缓存目录。
            long size = getSourceSizeWithFallback(uri);
            ensurePreviewCacheSpace(size);
            try {
                String fileName = getFileNameFromUri(uri);
                if (fileName == null) fileName = "temp_file_" + System.currentTimeMillis();
                // 只取最后一段，避免文件名中的路径跳出缓存目录。
                File cacheFile = new File(getCacheDir(), new File(fileName).getName());
                // The partial cache file is scheduled for deletion through the job, so a cancelled
                // copy can be cleaned up.
                cancellable.scheduleDelete(cacheFile, false);
                runOnUiThread(new ToastTask(this, 11));
                try (InputStream in = ContextUtils.openInputStream(this, uri, "copy uri to cache with progress");
                     BufferedInputStream bis = new BufferedInputStream(in, 65536);
                     BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(cacheFile), 65536)) {
                    byte[] buffer = new byte[65536];
                    long totalRead = 0L;
                    long lastUpdate = 0L;
                    int read;
                    while ((read = bis.read(buffer)) != -1) {
                        cancellable.throwIfCancelled();
                        bos.write(buffer, 0, read);

                        // Progress is reported only when the size is known, and at most once every
                        // 200 ms.
                        if (size <= 0L) continue;
                        totalRead += read;
                        long now = System.currentTimeMillis();
                        if (now - lastUpdate <= 200L) continue;
                        // Progress is capped at 99 until the loop ends. For example, 30 MB read
                        // out of 60 MB gives 50.
                        int percent = scaleProgress((int) Math.min(99L, 100L * totalRead / size), 0, Math.max(1, 20));
                        String status = "\u590d\u5236\u4e2d: " + fileName;
                        runOnUiThread(new MessageRunnable(this, percent, status, 0));
                        lastUpdate = now;
                    }
                }
                if (size > 0L) {
                    int full = scaleProgress(100, 0, Math.max(1, 20));
                    runOnUiThread(new MessageRunnable(this, full, fileName, 1));
                }
                return cacheFile;
            } catch (JobCancelledException cancelled) {
                throw cancelled;
            } catch (Exception e2) {
                e2.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Marks the screen busy and replaces any earlier pending retry. The display name comes from
     * the record first, then from the session. depth records how deep the history was when the
     * retry was set.
     */
    public final void setRetryPending(String scope, PreviewState session, EntryRecord record, String entryName,
            Runnable action) {
        busy2 = true;
        String displayName = null;
        String fingerprint = session != null ? session.fingerprint : null;
        if (record != null) {
            displayName = (String) record.name;
        } else if (session != null) {
            displayName = session.displayName;
        }
        int depth = historyStack.size();
        long attempt = attemptCounter.incrementAndGet();
        EntryHolder pending = currentEntry = new EntryHolder(scope, fingerprint, entryName, displayName, depth, attempt,
                action);
        String details = StringHelper.start("scope=", scope, " entry=").append(describeTextDigest(entryName))
                .append(" display=").append(describeTextDigest(currentEntry.displayName)).toString();
        logPreviewState("retry-pending-set", pending.attemptId, session, details);
    }

    /**
     * A result of 0 or less from the query falls back to the descriptor's stat size, with a
     * negative value clamped to 0. 0 means the size is unknown, and callers treat anything 0 or
     * less that way.
     */
    public final long getSourceSizeWithFallback(Uri uri) {
        long s = querySourceSize(uri);
        if (s <= 0L && uri != null) {
            try (ParcelFileDescriptor pfd = ContextUtils.openFileDescriptor(this, uri, "query preview source size")) {
                return Math.max(0L, pfd.getStatSize());
            } catch (Exception e) {
                Log.w("MainActivity", "Unable to resolve preview source size", e);
                return 0L;
            }
        }
        return s;
    }

    /**
     * Returns 0 for a null URI, a missing local file, or any scheme other than file or content.
     * For content URIs the query default is also 0.
     */
    public final long querySourceSize(Uri uri) {
        if (uri != null) {
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                File file = new File(uri.getPath());
                if (file.exists()) {
                    return file.length();
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                return (Long) ContextUtils.queryWith(this, uri, null, "query uri size", 0L, new QueryCallback(4));
            }
        }
        return 0L;
    }
}
