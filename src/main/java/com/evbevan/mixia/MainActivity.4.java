package com.evbevan.mixia;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.textfield.TextInputEditText;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import unnamed.ShowKeyboardRunnable;
import unnamed.DialogShowListener;
import unnamed.JobController;
import unnamed.KeystoreCrypto;
import unnamed.ColorResources;
import unnamed.ContextUtils;
import unnamed.DismissCleanupListener;
import unnamed.ClickListener;
import unnamed.DialogRunnable;
import unnamed.FileActionListener;
import unnamed.SearchTextWatcher;
import unnamed.SortConfig;
import unnamed.ComparatorByKey;
import unnamed.PickerAction;
import unnamed.ActivityCallbacks;
import unnamed.PickerListener;
import unnamed.DeferredTask2;
import unnamed.ArchiveListing;
import unnamed.SplitArchiveTask;
import unnamed.FileRelocateTask;
import unnamed.DialogBuilder;
import unnamed.PreviewHandler;
import unnamed.PickerSetup;
import unnamed.ArchiveTypes;
import unnamed.StorageSettings;
import unnamed.PendingItem;
import unnamed.ChoiceTask;
import unnamed.DialogUtils;
import unnamed.CallbackAdapter;
import unnamed.TargetClick;
import unnamed.MainDismissListener;
import unnamed.PathCallback;
import unnamed.CopyPathClick;
import unnamed.DialogShowAction;
import unnamed.ExtensionFilter;
import unnamed.ActionController;
import unnamed.PreviewDismiss;
import unnamed.ListState;
import unnamed.ExtractController;
import unnamed.DialogTask;
import unnamed.EmptyStateUpdater;
import unnamed.ApkSourceInfo;
import unnamed.EntryModel;
import unnamed.ArchiveOpenResultHandler;
import unnamed.SearchController;
import unnamed.UriOpenTask;
import unnamed.IconLoaderTask;
import unnamed.ShowMessageRunnable;
import unnamed.FileItemClickListener3;
import unnamed.ArchiveVolumeUtils;
import unnamed.PreviewState;
import unnamed.VolumeSet;
import unnamed.EntryHolder;
import unnamed.InputDialogShowListener;

public class MainActivity extends AppCompatActivity implements ActivityCallbacks {

    public ImageView iconImage;
    public TextInputEditText passwordInput;
    public File sourceFile = null;
    public File tempFile = null;
    public SearchController dialogHelper;
    public boolean archiveReady = false;
    public KeystoreCrypto archiveReader;
    public StorageSettings archiveEntry;
    public JobController archiveSession;
    public EntryHolder currentEntry = null;
    public ImageView iconView;
    public SharedPreferences prefs;
    public int pendingPickerOp = 1;
    public ArrayList<Uri> selectedItems = new ArrayList<Uri>();
    public boolean processing = false;

    public final void startCompression(ArrayList<Uri> items) {
        // A copy of the caller's list is kept, so later changes to the caller's list do not alter
        // the remembered selection.
        selectedItems = new ArrayList<Uri>(items);
        warnMissingDirectory(true);
        // A null editor text becomes an empty password.
        String password = (passwordInput.getText() != null) ? passwordInput.getText().toString() : "";
        // The progress dialog is shown, and the job is created, before the worker thread starts.
        // The worker can therefore report into both straight away.
        dialogHelper.showProgress("正在压缩", null);
        dialogHelper.setProgressMessage("准备中...");
        final JobController job = createResultHolder();
        new Thread(new ShowMessageRunnable(this, job, items, password)).start();
    }

    public final void openArchiveUri(Uri uri) {
        warnMissingDirectory(false);
        // Opening always goes through the password confirmation step first. The trailing 1 selects
        // the task's mode.
        confirmPasswordThen(new UriOpenTask(this, uri, 1));
    }

    /**
     * Returns true only when the error was turned into a dialog. A null message, or one matching
     * no known pattern, returns false so the caller can report it another way.
     */
    public final boolean handleArchiveError(String errorMessage) {
        if (errorMessage != null) {
            String errorMsgLower = errorMessage.toLowerCase();
            // The upper-case tokens are matched against the raw message and the rest against the
            // lower-cased copy, so "PASSWORD_REQUIRED" must arrive in exactly that case.
            boolean isPasswordRequired = (errorMessage.contains("PASSWORD_REQUIRED") || (errorMsgLower.contains("\u9700\u8981\u5bc6\u7801") || (errorMsgLower.contains("password required") || (errorMsgLower.contains("\u5df2\u52a0\u5bc6") || errorMsgLower.contains("encrypted")))));
            boolean isPasswordWrong = (errorMessage.contains("PASSWORD_WRONG") || (errorMsgLower.contains("\u5bc6\u7801\u9519\u8bef") || (errorMsgLower.contains("\u5bc6\u7801\u4e0d\u6b63\u786e") || (errorMsgLower.contains("wrong password") || errorMsgLower.contains("invalid password")))));
            // Any message that mentions a password at all lands here, even one that also says
            // "corrupt", because this check runs before the corruption check. The progress dialog
            // is dismissed before the prompt is posted to the UI thread.
            if (isPasswordRequired || isPasswordWrong || errorMsgLower.contains("password") || errorMsgLower.contains("\u5bc6\u7801")) {
                dialogHelper.dismissProgress();
                // When a message matches both the "required" and the "wrong" patterns, the
                // wrong-password title and text win.
                String title = isPasswordWrong ? "\u5bc6\u7801\u9519\u8bef" : "\u9700\u8981\u5bc6\u7801";
                String message = isPasswordWrong ? "\u60a8\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u6b63\u786e\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165" : "\u8be5\u538b\u7f29\u6587\u4ef6\u5df2\u52a0\u5bc6\uff0c\u8bf7\u8f93\u5165\u5bc6\u7801";
                runOnUiThread(new DialogRunnable(this, title, message, 0));
                return true;
            }
            // Only this corruption branch calls clearPaths; the password branch keeps the paths so
            // the same archive can be retried with a password.
            if ((errorMsgLower.contains("crc check failed") || (errorMsgLower.contains("corrupt") || (errorMsgLower.contains("\u635f\u574f") || (errorMsgLower.contains("\u65e0\u6548\u7684zip") || (errorMsgLower.contains("invalid zip") || (errorMsgLower.contains("\u65e0\u6548\u7684zip\u5206\u5377") || (errorMsgLower.contains("\u4e34\u65f6 zip \u6587\u4ef6\u65e0\u6548") || errorMsgLower.contains("\u6587\u4ef6\u5934\u8bfb\u53d6\u5931\u8d25"))))))))) {
                dialogHelper.showMessageDialog("\u89e3\u538b\u5931\u8d25", "\u6587\u4ef6\u5df2\u635f\u574f\u6216\u538b\u7f29\u5305\u4e0d\u5b8c\u6574", null);
                clearPaths();
                return true;
            }
        }
        return false;
    }

    public final void showRenameDialog(String defaultName, PathCallback onConfirm) {
        EditText editText = new EditText(this);
        editText.setText(defaultName);
        editText.setHint("请输入压缩包名称");
        editText.setSingleLine(true);
        styleEditText(editText);
        editText.selectAll();
        FrameLayout container = new FrameLayout(this);
        // The layout params are MATCH_PARENT width and WRAP_CONTENT height. The margin is 20dp, so
        // at density 2.0 the sides get 40px and the top gets 20px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2);
        int margin = (int) (20 * getResources().getDisplayMetrics().density);
        layoutParams.setMargins(margin, margin / 2, margin, 0);
        editText.setLayoutParams(layoutParams);
        container.addView(editText);
        DialogBuilder builder = new DialogBuilder(this);
        builder.title = "设置压缩包名称";
        builder.message = "文件将保存为：名称.mxa";
        builder.contentView = container;
        builder.positiveText = "确定";
        // The positive listener stays null here. The confirm handling is attached in the show
        // listener, which receives the field, the callback and the default name.
        builder.positiveListener = null;
        builder.negativeText = "取消";
        builder.negativeListener = null;
        final PendingItem dialog = builder.build();
        dialog.setOnShowListener(new InputDialogShowListener(dialog, onConfirm, editText, this, defaultName));
        dialog.show();
        editText.requestFocus();
        // The keyboard request is delayed 200 ms so it runs after the dialog has been shown and
        // the field has focus.
        editText.postDelayed(new ShowKeyboardRunnable(this, editText, 0), 200L);
    }

    public final void handleSelectedFile(ApkSourceInfo parentNode, ApkSourceInfo docNode) {
        if (docNode.exists() && docNode.isFile()) {
            warnMissingDirectory(false);
            String fileName = docNode.getName();
            int detectedType = 0;
            if (fileName != null && !fileName.trim().isEmpty()) {
                detectedType = ArchiveVolumeUtils.detectVolumeType(fileName);
            }
            // A plain .zip or .rar may still be the first volume of a split archive
            if (detectedType == 0 && fileName != null) {
                String fileNameLower = fileName.toLowerCase(Locale.getDefault());
                if (parentNode != null && parentNode.exists() && parentNode.isDirectory()) {
                    if (fileNameLower.endsWith(".zip")) {
                        // The base name keeps the original case. Only the suffix test is
                        // case-insensitive, so "Backup.ZIP" gives "Backup".
                        String zipBaseName = fileName.substring(0, fileName.length() - ".zip".length());
                        if (hasSplitSibling(parentNode, zipBaseName, 2)) {
                            detectedType = 2;
                        }
                    } else if (fileNameLower.endsWith(".rar") && ArchiveVolumeUtils.detectVolumeType(fileName) != 3) {
                        String rarBaseName = fileName.substring(0, fileName.length() - ".rar".length());
                        if (hasSplitSibling(parentNode, rarBaseName, 4)) {
                            detectedType = 4;
                        }
                    }
                }
            }
            if (detectedType == 0) {
                openArchiveUri(docNode.getUri());
                return;
            }
            String filename = docNode.getName();
            ArrayList<Uri> partUris = new ArrayList<Uri>();
            if (parentNode != null && filename != null) {
                String baseName = ArchiveVolumeUtils.getVolumeBaseName(detectedType, filename);
                if (baseName != null && !baseName.trim().isEmpty()) {
                    ArrayList<ApkSourceInfo> matchingParts = new ArrayList<ApkSourceInfo>();
                    for (ApkSourceInfo child : ContextUtils.listChildren(parentNode, "collect SAF split siblings")) {
                        if (child != null && child.isFile() && child.getName() != null && ArchiveVolumeUtils.isVolumeOf(detectedType, child.getName(), baseName)) {
                            matchingParts.add(child);
                        }
                    }
                    // The volumes are sorted with a comparator keyed on the detected type so they
                    // reach extraction in volume order rather than listing order.
                    Collections.sort(matchingParts, new ComparatorByKey(this, detectedType, 0));
                    ArrayList<Uri> sortedUris = new ArrayList<Uri>();
                    for (ApkSourceInfo node : matchingParts) {
                        sortedUris.add(node.getUri());
                    }
                    partUris = sortedUris;
                }
            }
            // A split type with only one matching volume is not extracted. The user is told to
            // pick every volume through the split-archive picker.
            if (partUris.size() > 1) {
                extractSplitArchive(partUris, detectedType);
            } else {
                ColorResources.showToast(0, this, "\u68c0\u6d4b\u5230\u5206\u5377\u538b\u7f29\u5305\uff0c\u8bf7\u9009\u62e9\u201c\u9009\u62e9\u5206\u5377\u89e3\u538b\u201d\u5e76\u52fe\u9009\u5168\u90e8\u5206\u5377\u6587\u4ef6");
            }
        } else {
            ColorResources.showToast(0, this, "\u6587\u4ef6\u4e0d\u5b58\u5728");
        }
    }

    public final void showArchivePreview(String title, ArchiveListing listing) {
        PreviewState session = getTopSession();
        // Without a top session there is nothing to render, and the call is silently ignored.
        if (session == null) {
            return;
        }
        // A null listing keeps the session's previous listing. A blank title keeps the previous
        // title, or falls back to the default only when none is set.
        if (listing != null) {
            session.listing = listing;
        }
        if (title != null && !title.trim().isEmpty()) {
            session.title = title;
        } else if (TextUtils.isEmpty(session.title)) {
            session.title = "\u538b\u7f29\u5305\u9884\u89c8";
        }
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_archive_preview, null);
        TextView summaryView = (TextView) dialogView.findViewById(R.id.tv_preview_summary);
        EditText etSearch = (EditText) dialogView.findViewById(R.id.et_preview_search);
        TextView tvEmpty = (TextView) dialogView.findViewById(R.id.tv_preview_empty);
        RecyclerView rvEntries = (RecyclerView) dialogView.findViewById(R.id.rv_preview_entries);
        TextView tvPreviewPath = (TextView) dialogView.findViewById(R.id.tv_preview_path);
        TextView btnUp = (TextView) dialogView.findViewById(R.id.btn_preview_up);
        TextView btnExtract = (TextView) dialogView.findViewById(R.id.btn_preview_extract);
        ArchiveListing currentListing = session.listing;
        List listingEntries = currentListing != null ? (List) currentListing.entries : null;
        int folderCount = 0;
        int fileCount = 0;
        if (currentListing != null) {
            folderCount = currentListing.folderCount;
            fileCount = currentListing.fileCount;
        }
        summaryView.setText("\u5171 " + (folderCount + fileCount) + " \u4e2a\u6761\u76ee\uff08" + folderCount + " \u4e2a\u6587\u4ef6\u5939\uff0c" + fileCount + " \u4e2a\u6587\u4ef6\uff09");
        // With no listing, a fresh ListState(3) is used so the refresh logic still has a state
        // object.
        ListState listState = currentListing != null ? (ListState) currentListing.listState : new ListState(3);
        // The path sits in a one-element array so the directory, up-button and key listeners can
        // all change the same current path.
        final String[] mCurrentPath = new String[]{session.currentPath == null ? "" : session.currentPath};
        // The adapter shares the session's selection set, so selections survive when the preview
        // is rebuilt.
        final LinkedHashSet selectedPaths = session.selectedPaths;
        rvEntries.setLayoutManager(new LinearLayoutManager(this, 1, false));
        rvEntries.setHasFixedSize(true);
        rvEntries.setItemAnimator(null);
        final ExtractController reusableAdapter = new ExtractController(this);
        rvEntries.setAdapter(reusableAdapter);
        reusableAdapter.selectedPaths = selectedPaths;
        reusableAdapter.refresh();
        reusableAdapter.selectionListener = new CallbackAdapter(10, btnExtract);
        final PreviewHandler reusableRefreshUI = new PreviewHandler(this, listState, mCurrentPath, reusableAdapter, etSearch, tvPreviewPath, btnUp, tvEmpty);
        reusableAdapter.directoryListener = new ChoiceTask(mCurrentPath, session, etSearch, reusableRefreshUI, 0);
        reusableAdapter.entryListener = new ArchiveOpenResultHandler(this, 3);
        btnUp.setOnClickListener(new TargetClick(this, mCurrentPath, session, etSearch, reusableRefreshUI));
        etSearch.addTextChangedListener(new SearchTextWatcher(session, reusableAdapter, tvEmpty, 2));
        if (!TextUtils.isEmpty(session.searchText)) {
            etSearch.setText(session.searchText);
            etSearch.setSelection(session.searchText.length());
        }
        // With more than one task open, the button goes back a level instead of just closing.
        String mPositiveBtnText = hasMultipleTasks() ? "返回上一层" : "关闭";
        DialogBuilder builder = new DialogBuilder(this);
        builder.title = session.title;
        builder.contentView = dialogView;
        builder.expanded = true;
        builder.negativeText = mPositiveBtnText;
        builder.negativeListener = null;
        builder.dismissListener = new MainDismissListener(this, 0);
        final PendingItem dialog = builder.build();
        dialog.setOnShowListener(new DialogShowAction(this, dialog, mPositiveBtnText, 0));
        DialogUtils.attachKeyListener(new PreviewDismiss(this, mCurrentPath, session, etSearch, reusableRefreshUI), dialog);
        btnExtract.setOnClickListener(new CopyPathClick(this, selectedPaths, listingEntries, 2));
        // The list is filled before the dialog is shown, so it opens on the restored path and
        // search.
        reusableRefreshUI.run();
        // The extract button's initial state is set once here from the restored selection:
        // disabled and at half opacity when nothing is selected. Later changes come through the
        // selection listener.
        int selectionCount = selectedPaths.size();
        btnExtract.setEnabled(selectionCount > 0 ? true : false);
        btnExtract.setAlpha((float) (selectionCount > 0 ? 1.0f : 0.5f));
        String buttonText = selectionCount > 0 ? ArchiveTypes.concat(selectionCount, "解压所选（", "）") : "解压所选";
        btnExtract.setText(buttonText);
        dialog.show();
    }

    public final long computeTotalSize(List<Uri> uris, JobController taskHolder) {
        // An empty list returns 0 before any cancellation check runs.
        if (uris.isEmpty()) {
            return 0L;
        }
        long finalTotal = 0L;
        for (Uri uri : uris) {
            taskHolder.throwIfCancelled();
            taskHolder.throwIfCancelled();
            long size = 0L;
            // Sizes are tried in order: a resolved filesystem path, then a file: URI path, then
            // the document wrapper for content URIs. A null URI counts as 0.
            if (uri != null) {
                String realPath = getFilePathFromUri(uri);
                File f;
                File physicalFile;
                if (realPath != null && (f = new File(realPath)).exists() && f.canRead()) {
                    size = calculateFileSize(f, taskHolder);
                } else if ("file".equalsIgnoreCase(uri.getScheme()) && (physicalFile = new File(uri.getPath())).exists()) {
                    size = calculateFileSize(physicalFile, taskHolder);
                } else {
                    // Content URI: measure it through the document wrapper
                    ApkSourceInfo doc = new ApkSourceInfo();
                    doc.context = this;
                    doc.uri = uri;
                    size = calculateDocumentSize(doc, taskHolder);
                }
            }
            if (size > 0L) {
                // The sum saturates instead of wrapping. For example, (Long.MAX_VALUE - 10) + 20
                // gives Long.MAX_VALUE, and the loop returns at once because no later size can
                // change the result.
                finalTotal = saturatingAdd(finalTotal, size);
                if (finalTotal == Long.MAX_VALUE) {
                    return 9223372036854775807L;
                }
            }
        }
        return finalTotal;
    }

    public final void openSplitArchive(File file) {
        warnMissingDirectory(false);
        VolumeSet volumeSet = null;
        if (file != null && file.exists() && file.isFile()) {
            volumeSet = ArchiveVolumeUtils.findVolumeSet(file);
            if (volumeSet == null) {
                File parentDir = file.getParentFile();
                if (parentDir != null && parentDir.isDirectory()) {
                    String fileName = file.getName().toLowerCase(Locale.getDefault());
                    File[] siblings = null;
                    // When the chosen file is not recognised as a volume, only the first sibling
                    // accepted by the filter is tried. The result then depends on the order of
                    // listFiles.
                    if (fileName.endsWith(".zip")) {
                        siblings = parentDir.listFiles(new ExtensionFilter(0));
                        if (siblings != null && siblings.length > 0) {
                            volumeSet = ArchiveVolumeUtils.findVolumeSet(siblings[0]);
                        }
                    } else if (fileName.endsWith(".rar")) {
                        siblings = parentDir.listFiles(new ExtensionFilter(1));
                        if (siblings != null && siblings.length > 0) {
                            volumeSet = ArchiveVolumeUtils.findVolumeSet(siblings[0]);
                        }
                    }
                }
            }
        }
        if (volumeSet != null) {
            if (!volumeSet.isComplete) {
                List missingParts = volumeSet.missingParts;
                StringBuilder errorMsg = new StringBuilder("\u5206\u5377\u4e0d\u5b8c\u6574\uff0c\u7f3a\u5c11\u6587\u4ef6:\n");
                // At most five missing names are listed. For example, seven missing parts show
                // five names followed by a total of 7.
                for (int k = 0; k < Math.min(5, missingParts.size()); k++) {
                    errorMsg.append("\u2022 ").append((String) missingParts.get(k)).append("\n");
                }
                if (missingParts.size() > 5) {
                    errorMsg.append("... \u7b49 ").append(missingParts.size()).append(" \u4e2a\u6587\u4ef6");
                }
                ColorResources.showToast(0, this, errorMsg.toString().trim());
                return;
            }
            ArrayList<Uri> partUris = new ArrayList<Uri>();
            for (File f : (List<File>) volumeSet.volumes) {
                partUris.add(Uri.fromFile(f));
            }
            int type = volumeSet.type;
            // Complete sets go through the password step as one multi-volume task. Anything that
            // is not a volume set is opened as a single archive.
            warnMissingDirectory(false);
            confirmPasswordThen(new SplitArchiveTask(this, partUris, type, 0));
        } else {
            openArchiveUri(Uri.fromFile(file));
        }
    }

    public final void showFilePicker(boolean isSplitArchive) {
        boolean storageAccess = needsStorageAccess();
        ApkSourceInfo saveRoot = null;
        int pickOp = 3;
        if (!storageAccess) {
            // From API 29 the in-app picker opens without the permission check. Below that, it
            // opens only when checkStoragePermission(3) returns true; otherwise the method returns
            // without a dialog.
            if (Build.VERSION.SDK_INT >= 29 || checkStoragePermission(3)) {
                final EntryModel[] fileAdapter = new EntryModel[1];
                View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_file_picker, null);
                EditText etPath = (EditText) dialogView.findViewById(R.id.tv_current_path);
                TextView btnGo = (TextView) dialogView.findViewById(R.id.btn_go_path);
                TextView count = (TextView) dialogView.findViewById(R.id.tv_selected_count);
                TextView btnUp = (TextView) dialogView.findViewById(R.id.btn_up);
                TextView btnSelectCurrent = (TextView) dialogView.findViewById(R.id.btn_select_current);
                TextView btnSelectAll = (TextView) dialogView.findViewById(R.id.btn_select_all);
                TextView btnSort = (TextView) dialogView.findViewById(R.id.btn_sort);
                EditText etSearch = (EditText) dialogView.findViewById(R.id.et_search);
                TextView btnSearch = (TextView) dialogView.findViewById(R.id.btn_search);
                TextView tvEmpty = (TextView) dialogView.findViewById(R.id.tv_empty);
                RecyclerView rv = (RecyclerView) dialogView.findViewById(R.id.rv_files);
                View layoutLoading = dialogView.findViewById(R.id.layout_loading);
                // 8 is View.GONE. Choosing the current folder is never offered in this picker.
                btnSelectCurrent.setVisibility(8);
                final HashSet selectedFiles = new HashSet<>();
                final File[] currentRoot = {Environment.getExternalStorageDirectory()};
                final String[] mSearchQuery = new String[]{""};
                SortConfig[] sortOrder = buildFeatures();
                final ActionController mLoadSearchRunnable = new ActionController();
                final ActionController mLoadFilesRunnable = new ActionController();
                final boolean[] isFirstLoad = new boolean[]{false};
                final TextView[] finalTvEmpty = new TextView[1];
                final Runnable[] updateRunnable = new Runnable[1];
                final Runnable[] updateButtonsRunnable = new Runnable[1];
                rv.setLayoutManager(new LinearLayoutManager(this, 1, false));
                rv.setHasFixedSize(true);
                rv.setItemAnimator(null);
                final PendingItem[] pendingDialog = new PendingItem[1];
                // Several listeners receive one-element arrays such as updateRunnable before those
                // arrays are filled. They must only read them after this setup finishes.
                fileAdapter[0] = new EntryModel(selectedFiles, new IconLoaderTask(mLoadFilesRunnable, fileAdapter, currentRoot, mSearchQuery, etSearch, updateRunnable, 0), null, new FileActionListener(this, selectedFiles, isSplitArchive, pendingDialog, updateRunnable, currentRoot, count, btnSelectAll, btnSelectCurrent, fileAdapter), new PickerAction(0, count, btnSelectAll, btnSelectCurrent, this, selectedFiles, fileAdapter, currentRoot), false, true);
                fileAdapter[0].extra = new PickerListener(this, mLoadFilesRunnable, fileAdapter, currentRoot, mSearchQuery, etSearch, updateRunnable, 0);
                fileAdapter[0].setSortOrder(sortOrder[0]);
                rv.setAdapter(fileAdapter[0]);
                updateRunnable[0] = new DeferredTask2(this, mLoadFilesRunnable, fileAdapter, currentRoot, etPath, count, btnUp, btnSelectAll, btnSelectCurrent, btnGo, etSearch, rv, layoutLoading, tvEmpty, selectedFiles, mSearchQuery, mLoadSearchRunnable, isFirstLoad, finalTvEmpty, 0);
                EmptyStateUpdater emptyUiHelper = new EmptyStateUpdater(fileAdapter, tvEmpty, 1);
                bindSortButton(btnSort, sortOrder, new DialogTask(fileAdapter, sortOrder, emptyUiHelper, 12));
                FileRelocateTask relocate = new FileRelocateTask(this, currentRoot, updateRunnable, 0);
                bindInputListeners(etPath, btnGo, currentRoot, etSearch, mSearchQuery, updateRunnable[0]);
                PickerSetup setup = new PickerSetup(this, etSearch, mLoadFilesRunnable, fileAdapter, mSearchQuery, updateRunnable, mLoadSearchRunnable, isFirstLoad, layoutLoading, tvEmpty, rv, etPath, btnGo, btnUp, btnSelectAll, btnSelectCurrent, btnSearch, finalTvEmpty, updateButtonsRunnable, currentRoot, count, selectedFiles, 0);
                setupSubmitListeners(etSearch, btnSearch, setup);
                btnUp.setOnClickListener(new ClickListener(8, relocate));
                btnSelectAll.setOnClickListener(new FileItemClickListener3(0, count, btnSelectAll, btnSelectCurrent, this, selectedFiles, fileAdapter, currentRoot));
                etSearch.addTextChangedListener(new SearchTextWatcher(mSearchQuery, fileAdapter, emptyUiHelper, 0));
                DialogBuilder builder = new DialogBuilder(this);
                builder.title = isSplitArchive ? "选择分卷文件" : "选择待解压文件";
                builder.contentView = dialogView;
                builder.expanded = true;
                builder.positiveText = "确定";
                builder.positiveListener = null;
                builder.negativeText = "取消";
                builder.negativeListener = null;
                final PendingItem dialog = builder.build();
                pendingDialog[0] = dialog;
                DialogUtils.attachKeyListener(new ChoiceTask(this, isFirstLoad, updateButtonsRunnable, currentRoot, relocate, 2), dialog);
                dialog.setOnShowListener(new DialogShowListener(this, dialog, finalTvEmpty, isFirstLoad, updateButtonsRunnable, selectedFiles, isSplitArchive));
                // Dismissing the dialog hands both the search and the file-loading controllers to
                // the cleanup listener.
                dialog.setOnDismissListener(new DismissCleanupListener(mLoadSearchRunnable, 0, mLoadFilesRunnable));
                dialog.show();
                // The first listing is loaded only after show(), once the dialog's show listener
                // has been registered.
                updateRunnable[0].run();
                return;
            }
        } else {
            if (isSplitArchive) {
                // Operation 3 picks an archive and 4 picks split volumes. The value is stored in
                // pendingPickerOp, or passed to openTreePicker, so it is used after the folder
                // grant comes back.
                pickOp = 4;
            }
            if (needsStorageAccess()) {
                StorageSettings storage = this.archiveEntry;
                if (storage != null) {
                    Uri saveUri = storage.getTreeUri();
                    if (saveUri != null) {
                        try {
                            // A failure while resolving the saved tree URI is ignored. saveRoot
                            // then stays null and the user is asked to pick a folder again.
                            saveRoot = ApkSourceInfo.fromTreeUri(storage.context, saveUri);
                        } catch (Exception e) {}
                    }
                    if (saveRoot != null) {
                        this.pendingPickerOp = pickOp;
                        runPendingPicker();
                        return;
                    }
                }
                openTreePicker(pickOp);
            }
        }
    }

}
