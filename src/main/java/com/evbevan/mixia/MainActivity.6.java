package com.evbevan.mixia;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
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
import com.evbevan.mixia.model.Announcement;
import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;
import unnamed.AnnouncementDialog;
import unnamed.ApkIcons;
import unnamed.ArchiveActionListener;
import unnamed.ArchiveServiceConnector;
import unnamed.ArchiveSession;
import unnamed.ArchiveVolumeUtils;
import unnamed.BackKeyHandler;
import unnamed.CancellableOperation;
import unnamed.ClickListener;
import unnamed.DialogActionListener;
import unnamed.DialogBuilder;
import unnamed.DialogKeyUtils;
import unnamed.EmptyStateUpdater;
import unnamed.EntryListener;
import unnamed.ExtractResult;
import unnamed.ExtractSelectedListener;
import unnamed.FileCheckRunnable;
import unnamed.FilePickerAdapter;
import unnamed.FileThumbnails;
import unnamed.GeneralDialog;
import unnamed.MainDismissListener;
import unnamed.NextAnnouncementListener;
import unnamed.PasswordRequest;
import unnamed.PasswordVault;
import unnamed.PathInputTask;
import unnamed.PendingItem;
import unnamed.PickerDismissListener;
import unnamed.PickerPathListener;
import unnamed.PickerRefreshTask;
import unnamed.PickerSelectionListener;
import unnamed.PickerShowListener;
import unnamed.PreviewReloadTask;
import unnamed.PreviewState;
import unnamed.ProceedListener;
import unnamed.SearchSubmitTask;
import unnamed.SearchTextWatcher;
import unnamed.SelectAllClickListener;
import unnamed.SortApplyTask;
import unnamed.SortOrder;
import unnamed.SplitConfirmShowListener;
import unnamed.SplitTypeChoiceListener;
import unnamed.Toaster;
import unnamed.VolumeComparator;

public class MainActivity extends AppCompatActivity implements EntryListener {

    public ImageView imageView;

    public CancellableOperation archiveSession;

    public ArchiveServiceConnector activityHelper;

    public PasswordVault archiveReader;

    public ExtractResult archiveSession2;

    public GeneralDialog extractJob;
    public Dialog activeDialog;
    public SharedPreferences preferences;
    public Uri pendingArchiveUri = null;
    public GeneralDialog archiveChoiceDialog = null;

    public int archiveState = 1;
    public Uri sourceUri = null;
    public PendingItem pendingItem = null;
    public String lastPath = null;
    public File previewTempDir = null;
    public String previewTempArchiveName = null;
    public Uri previewUri = null;
    public String previewRequestKey = null;
    public boolean archiveLoading = false;
    public PasswordRequest pendingScope = null;
    /**
     * Gives each preview log entry its own increasing id.
     */
    public final AtomicLong attemptCounter = new AtomicLong();
    /**
     * The last element is the innermost preview level; pollLast removes it.
     */
    public final ArrayDeque previewStack = new ArrayDeque<>();
    public GeneralDialog previewDialog = null;
    /**
     * Reset to false when the last preview level is removed.
     */
    public boolean suppressSafFinish = false;
    public int currentVolumeCount = 0;
    public ArrayList queuedItems = new ArrayList<>();
    public ArrayList announcements;
    public int announcementIndex;

    /**
     * An installable package gets an extra first item, which moves every later index by one. isApk
     * is passed to the listener together with the list.
     */
    public final void showArchiveActions(File archive, Runnable onExtractAll, Runnable onSplitExtract) {
        boolean isApk = archive.getName() != null
                && FileThumbnails.isInstallPackage(archive.getName());
        String[] items;
        if (isApk) {
            items = new String[]{"安装安装包", "预览压缩包", "解压", "选择分卷解压", "重命名", "前往文件管理"};
        } else {
            items = new String[]{"预览压缩包", "解压", "选择分卷解压", "重命名", "前往文件管理"};
        }
        DialogBuilder builder = new DialogBuilder(this);
        builder.title = archive.getName();
        builder.setItems(items, new ArchiveActionListener(this, isApk, archive, onExtractAll, onSplitExtract, 1));
        builder.negativeText = "取消";
        builder.negativeListener = null;
        builder.show();
    }

    public final void resetState2() {
        pendingScope = null;
        archiveLoading = false;

        // The innermost level is removed before reading the top, so the top below is the parent
        // level, if there is one.
        deleteExtractionTarget((PreviewState) previewStack.pollLast());
        ApkIcons.clearCache();

        PreviewState top = getTopSession();
        // While an outer level remains, the preview fields are kept and the parent is reloaded on
        // the UI thread; they are cleared only once the stack is empty.
        if (top != null) {
            applyPreviewSource();

            runOnUiThread(new PreviewReloadTask(this, 10, top));
            return;
        }
        previewDialog = null;
        suppressSafFinish = false;
        currentVolumeCount = 0;
        previewTempDir = null;
        previewTempArchiveName = null;
        previewUri = null;
        previewRequestKey = null;
    }

    /**
     * Returns false and shows nothing unless isPasswordError accepts the message; otherwise it
     * always opens the password dialog and returns true.
     */
    public final boolean handlePasswordError(String message) {
        if (!isPasswordError(message)) {
            return false;
        }

        String normalized = message == null ? "" : message.toLowerCase(Locale.getDefault());
        // "PASSWORD_WRONG" is matched case-sensitively on the raw message, and the other phrases
        // on the lower-cased copy. A null message counts as "password required", not "wrong
        // password".
        boolean wrong = message != null && (
                message.contains("PASSWORD_WRONG")
                        || normalized.contains("wrong password")
                        || normalized.contains("invalid password")
                        || normalized.contains("incorrect password")
                        || normalized.contains("密码错误"));

        // Each password error takes a new id from the shared counter so its log entry can be told
        // apart from other attempts.
        long requestId = attemptCounter.incrementAndGet();
        PreviewState prev = getTopSession();
        logPreviewState("preview-password-error", requestId, prev,
                "wrong=" + wrong + " pendingScope=" + (pendingScope == null ? "none" : pendingScope.scope)
                        + " error=" + describeTextDigest(message));

        String scope = pendingScope == null ? null : pendingScope.scope;
        String title;
        String hint;

        // The scope chooses the wording: "parent_entry" asks for the outer archive's password for
        // an embedded entry, "child_archive" asks for the inner archive's own password, and any
        // other scope, or none, gets the generic text.
        if ("parent_entry".equals(scope)) {
            title = wrong ? "外层条目密码错误" : "需要外层条目密码";
            hint = wrong
                    ? "这个内嵌压缩包条目的密码不正确，请重新输入"
                    : "压缩包内的这个文件已加密，需要先输入它在外层压缩包中的密码";
        } else if ("child_archive".equals(scope)) {
            title = wrong ? "内层压缩包密码错误" : "需要内层压缩包密码";
            hint = wrong
                    ? "内层压缩包的密码不正确，请重新输入"
                    : "内层压缩包需要密码，请输入密码";
        } else {
            title = wrong ? "密码错误" : "需要密码";
            hint = wrong
                    ? "输入的密码不正确，请重新输入"
                    : "该压缩包需要密码，请输入密码";
        }

        showPreviewPasswordDialog(title, hint);
        return true;
    }

    public final void showExtractedFiles(File extractRoot) {
        // The running operation is cancelled before the result is checked, so it ends even when
        // the folder cannot be opened.
        archiveSession.cancel();

        if (extractRoot == null || !extractRoot.exists()) {
            Toaster.show(0, this, "解压完成，但无法打开目录");
            return;
        }

        Toaster.show(0, this, "解压成功");

        // 关闭进度弹窗
        if (extractJob != null && extractJob.isShowing()) {
            extractJob.dismiss();
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(com.evbevan.mixia.R.layout.dialog_file_picker, null);

        EditText pathEditText = dialogView.findViewById(com.evbevan.mixia.R.id.tv_current_path);
        TextView btnGoPath = dialogView.findViewById(com.evbevan.mixia.R.id.btn_go_path);
        TextView selectCount = dialogView.findViewById(com.evbevan.mixia.R.id.tv_selected_count);
        TextView btnUp = dialogView.findViewById(com.evbevan.mixia.R.id.btn_up);
        TextView btnSelectCurrent = dialogView.findViewById(com.evbevan.mixia.R.id.btn_select_current);
        TextView btnSelectAll = dialogView.findViewById(com.evbevan.mixia.R.id.btn_select_all);
        TextView btnSort = dialogView.findViewById(com.evbevan.mixia.R.id.btn_sort);
        EditText etSearch = dialogView.findViewById(com.evbevan.mixia.R.id.et_search);
        TextView btnSearch = dialogView.findViewById(com.evbevan.mixia.R.id.btn_search);
        TextView tvEmpty = dialogView.findViewById(com.evbevan.mixia.R.id.tv_empty);
        RecyclerView recyclerView = dialogView.findViewById(com.evbevan.mixia.R.id.rv_files);
        View layoutLoading = dialogView.findViewById(com.evbevan.mixia.R.id.layout_loading);

        // This picker only browses results, so the selection count and the select-current and
        // select-all buttons stay hidden.
        btnSelectCurrent.setVisibility(View.GONE);
        btnSelectAll.setVisibility(View.GONE);
        selectCount.setVisibility(View.GONE);

        final HashSet selectedPaths = new HashSet<>();
        File rootDir;
        // Only a root inside external storage is used, resolved to its canonical path, or to its
        // absolute path if that fails. Any other root falls back to the external storage root.
        if (extractRoot.exists() && isInsideExternalStorage(extractRoot)) {
            try {
                rootDir = extractRoot.getCanonicalFile();
            } catch (Exception e) {
                rootDir = extractRoot.getAbsoluteFile();
            }
        } else {
            rootDir = externalStorageRoot();
        }
        // One-element arrays and shared sets let the listeners below read and change the same
        // directory, query, sort, loading flag and selection.
        final File[] currentDir = {rootDir};
        final String[] searchQuery = {""};
        final SortOrder[] currentSort = loadSortOrders();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);

        final GeneralDialog[] extractDialogRef = new GeneralDialog[1];
        final TextView[] positiveButtonRef = new TextView[1];
        final boolean[] isLoading = {false};
        final boolean[] suppressFlag = {false};
        final ArchiveSession session = new ArchiveSession();
        final Runnable[] searchRunnable = new Runnable[1];
        final FilePickerAdapter[] adapterRef = new FilePickerAdapter[1];

        final FileCheckRunnable doUpdateSelectAllState = new FileCheckRunnable(
                this, suppressFlag, currentDir, selectCount, btnSelectAll, btnSelectCurrent,
                adapterRef, selectedPaths, positiveButtonRef);

        final PickerRefreshTask doRefresh = new PickerRefreshTask(
                this, session, adapterRef, currentDir, searchQuery,
                etSearch, pathEditText, selectCount, btnUp, btnSelectAll, btnSelectCurrent,
                selectedPaths, tvEmpty, rootDir);

        final PickerSelectionListener onSelectionChanged = new PickerSelectionListener(
                this, rootDir, extractDialogRef, suppressFlag, adapterRef,
                btnSelectAll, doUpdateSelectAllState, currentDir, pathEditText, selectCount,
                btnUp, btnSelectCurrent, selectedPaths, searchQuery, tvEmpty);

        final PickerSelectionListener onRefresh = new PickerSelectionListener(
                this, rootDir, extractDialogRef, suppressFlag, adapterRef,
                btnSelectAll, doUpdateSelectAllState, currentDir, pathEditText, selectCount,
                btnUp, btnSelectCurrent, selectedPaths, searchQuery, tvEmpty);

        // 创建适配器
        FilePickerAdapter fileAdapter = new FilePickerAdapter(
                selectedPaths, doRefresh, onSelectionChanged, onRefresh, doUpdateSelectAllState, false, false);
        // adapterRef must hold the adapter before anything runs that reads adapterRef[0].
        adapterRef[0] = fileAdapter;
        fileAdapter.refreshTask = new PickerRefreshTask(
                this, session, adapterRef, currentDir, searchQuery,
                etSearch, pathEditText, selectCount, btnUp, btnSelectAll, btnSelectCurrent,
                selectedPaths, tvEmpty, rootDir);

        fileAdapter.setSortOrder(currentSort[0]);
        recyclerView.setAdapter(adapterRef[0]);

        final EmptyStateUpdater updateEmptyState = new EmptyStateUpdater(adapterRef, tvEmpty, 0);

        // 绑定事件
        bindSortButton(btnSort, currentSort, new SortApplyTask(adapterRef, currentSort, updateEmptyState, 10));

        final PickerPathListener doInitFiles = new PickerPathListener(
                this, currentDir, session, adapterRef, pathEditText, selectCount,
                btnUp, btnSelectAll, btnSelectCurrent, selectedPaths, searchQuery, tvEmpty, rootDir);

        bindInputListeners(pathEditText, btnGoPath, currentDir, etSearch, searchQuery,
                new PathInputTask(this, session, adapterRef, currentDir, pathEditText, selectCount,
                        btnUp, btnSelectAll, btnSelectCurrent, selectedPaths, searchQuery, tvEmpty, rootDir,
                        doUpdateSelectAllState));

        final SearchSubmitTask applyQueryAndRefresh = new SearchSubmitTask(
                this, etSearch, session, adapterRef, searchQuery, currentDir, pathEditText, selectCount,
                btnUp, btnSelectAll, btnSelectCurrent, selectedPaths, tvEmpty, rootDir, doUpdateSelectAllState,
                isLoading, layoutLoading, recyclerView, btnGoPath, btnSearch, positiveButtonRef, searchRunnable);
        setupSubmitListeners(etSearch, btnSearch, applyQueryAndRefresh);

        btnUp.setOnClickListener(new ClickListener(7, doInitFiles));
        btnSelectAll.setOnClickListener(new SelectAllClickListener(this, suppressFlag, adapterRef, currentDir,
                selectCount, btnSelectAll, btnSelectCurrent, selectedPaths));
        etSearch.addTextChangedListener(new SearchTextWatcher(searchQuery, adapterRef, updateEmptyState, 1));

        refreshPickerState(currentDir[0], pathEditText, selectCount, btnUp, btnSelectAll, btnSelectCurrent,
                adapterRef[0], selectedPaths, searchQuery[0], tvEmpty);
        updatePickerNavigation(adapterRef[0], rootDir, currentDir[0], searchQuery[0]);
        updateEmptyState.run();

        DialogBuilder builder = new DialogBuilder(this);
        builder.title = "解压完成";
        builder.customView = dialogView;
        builder.cancelable = true;
        ExtractSelectedListener extractSelected = new ExtractSelectedListener(this, adapterRef, suppressFlag,
                selectedPaths, extractDialogRef);
        builder.positiveText = "解压选中";
        builder.positiveListener = extractSelected;
        builder.negativeText = "关闭";
        builder.negativeListener = null;

        GeneralDialog dialog = builder.build();
        // extractDialogRef is filled only after build(), so listeners made earlier must read the
        // dialog through the array. extractJob now points at this dialog, so a later call
        // dismisses it as the progress dialog.
        extractDialogRef[0] = dialog;
        extractJob = dialog;

        // 绑定键盘事件
        DialogKeyUtils.attachKeyListener(
                new BackKeyHandler(this, isLoading, searchRunnable, currentDir, doInitFiles, 1),
                dialog);

        // 对话框显示后更新按钮状态
        dialog.setOnShowListener(new PickerShowListener(this, positiveButtonRef, dialog, isLoading, searchRunnable,
                recyclerView, adapterRef, 1));

        // 对话框关闭时清理资源
        dialog.setOnDismissListener(new PickerDismissListener(this, session, dialog, 0));

        dialog.show();
    }

    // ==================== 统一存储空间校验 ====================

    /**
     * 在执行写盘类操作之前调用，校验剩余空间。
     * 预估所需空间 = 2 × 压缩包大小；剩余空间 >= 预估时直接放行，否则弹窗由用户选择。
     *
     * @param action              通过校验后要继续执行的动作
     * @param compressedSizeBytes 压缩包（源文件）大小；传 0 或负值表示调用方无法估算，直接放行
     */
    public final void ensureFreeSpace(Runnable action, long compressedSizeBytes) {
        // A size of zero or less means the caller could not estimate it, so the action runs at
        // once with no storage check.
        if (compressedSizeBytes <= 0) {
            action.run();
            return;
        }

        // 预估需要的空间（防止 Long 溢出导致预估值变成负数）
        long requiredBytes;
        // A size at or above half of Long.MAX_VALUE is pinned to Long.MAX_VALUE instead of
        // doubled, so the estimate can never wrap to a negative number and pass the check below by
        // mistake.
        if (compressedSizeBytes >= (Long.MAX_VALUE / 2)) {
            // 2x 必然溢出，直接按上限处理
            requiredBytes = Long.MAX_VALUE;
        } else {
            // The estimate is twice the archive size: a 1,073,741,824-byte archive needs
            // 2,147,483,648 free bytes to pass without a prompt.
            requiredBytes = compressedSizeBytes * 2;
        }

        long availableBytes = availableStorageBytes();

        // 剩余空间充足 -> 直接放行
        if (availableBytes >= requiredBytes) {
            action.run();
            return;
        }

        // 空间不足：弹窗提示（含预估所需大小、当前可用大小），由用户决定是否继续
        String requiredText = formatFileSize(requiredBytes);
        // A negative free-space reading is shown as 0 so the message never shows a negative size.
        String availableText = formatFileSize(Math.max(0, availableBytes));
        DialogBuilder builder = new DialogBuilder(this);
        builder.title = "存储空间提醒";
        builder.message = "预计至少需要 " + requiredText + " 的可用空间，"
                + "当前设备约剩余 " + availableText + "。"
                + "\n\n空间不足时解压可能失败或中途中断，是否仍然继续？";
        // The action runs only if the user confirms; cancelling drops it without running it.
        ProceedListener proceed = new ProceedListener(action, 1);
        builder.positiveText = "仍然继续";
        builder.positiveListener = proceed;
        builder.negativeText = "取消";
        builder.negativeListener = null;
        builder.show();
    }

    public final void extractSplitArchive(List<Uri> selectedUris, int splitType) {
        // 0=自动检测, 1=ZIP数字, 2=ZIP传统, 3=RAR新, 4=RAR旧, 5=7Z
        int finalSplitType = splitType;
        warnMissingDirectory(false);

        // At least two volumes are required; with fewer, only a toast is shown.
        if (selectedUris.size() < 2) {
            Toaster.show(0, this, "分卷解压至少需要选择 2 个分卷文件\n提示：长按第一个文件，然后点击其他分卷文件进行多选");
            return;
        }

        // Auto-detect takes the type of the first name that getArchiveType resolves to a non-zero
        // value. Names that resolve to null are skipped.
        if (finalSplitType == 0) {
            for (Uri uri : selectedUris) {
                String name = getFileNameFromUri(uri);
                if (name != null) {
                    int detected = ArchiveVolumeUtils.getArchiveType(name);
                    if (detected != 0) {
                        finalSplitType = detected;
                        break;
                    }
                }
            }
        }

        // If no type was found, the user picks one and this call ends here. typeValues[i] is the
        // type for typeNames[i], so both arrays must keep the same order.
        if (finalSplitType == 0) {
            final int[] typeValues = {1, 2, 3, 4, 5};
            String[] typeNames = {
                    "ZIP 数字分卷 (.zip.001)",
                    "ZIP 传统分卷 (.z01 + .zip)",
                    "RAR 新格式分卷 (.part1.rar)",
                    "RAR 旧格式分卷 (.r00 + .rar)",
                    "7Z 分卷 (.7z.001)"
            };

            DialogBuilder builder = new DialogBuilder(this);
            builder.title = "选择分卷类型";
            builder.setItems(typeNames, new SplitTypeChoiceListener(this, typeValues, selectedUris, 0));
            builder.negativeText = "取消";
            builder.negativeListener = null;
            builder.show();
            return;
        }

        ArrayList<Uri> sortedUris = new ArrayList<>(selectedUris);
        // Volumes are sorted before the sizes are summed and the names listed, so the list shows
        // them in volume order.
        Collections.sort(sortedUris, new VolumeComparator(2, this));

        long totalSize = 0;
        for (Uri uri : sortedUris) {
            totalSize = totalSize + querySourceSize(uri);
        }

        StringBuilder sb = new StringBuilder();
        // At most five names are listed. With 7 files, five lines are followed by "... 共 7 个文件".
        for (int i = 0; i < Math.min(5, sortedUris.size()); i++) {
            String name = getFileNameFromUri(sortedUris.get(i));
            sb.append("• ").append(name).append("\n");
        }
        if (sortedUris.size() > 5) {
            sb.append("... 共 ").append(sortedUris.size()).append(" 个文件");
        }

        DialogBuilder confirmBuilder = new DialogBuilder(this);
        confirmBuilder.title = "确认分卷文件";
        confirmBuilder.message = "共 " + sortedUris.size() + " 个文件（" + formatFileSize(totalSize) + "）\n\n" + sb;
        confirmBuilder.positiveText = "开始解压";
        // No positive listener is set here. The show listener receives the resolved type and the
        // sorted list.
        confirmBuilder.positiveListener = null;
        confirmBuilder.negativeText = "取消";
        confirmBuilder.negativeListener = null;

        GeneralDialog confirmDialog = confirmBuilder.build();
        final int typeToUse = finalSplitType;
        confirmDialog.setOnShowListener(new SplitConfirmShowListener(typeToUse, confirmDialog, this, sortedUris));
        confirmDialog.show();
    }

    public final void handleIncomingArchive(Uri uri) {
        if (uri == null) {
            Toaster.show(0, this, "未获取到要处理的压缩包");
            return;
        }

        // The field is cleared before the old chooser is dismissed, and any chooser still showing
        // is closed, so only one is open at a time.
        GeneralDialog oldChoice = archiveChoiceDialog;
        archiveChoiceDialog = null;
        if (oldChoice != null && oldChoice.isShowing()) {
            oldChoice.dismiss();
        }

        // The URI is stored before the dialog opens, so the chosen action can read it.
        pendingArchiveUri = uri;
        String archiveName;
        // An empty name, or a failure while resolving it, falls back to a generic title instead of
        // stopping the flow.
        try {
            archiveName = getFileNameFromUri(uri);
            if (TextUtils.isEmpty(archiveName)) {
                archiveName = "收到的压缩包";
            }
        } catch (Exception e) {
            Log.w("MainActivity", "Unable to resolve incoming archive name", e);
            archiveName = "收到的压缩包";
        }

        long totalSize = querySourceSize(uri);
        StringBuilder message = new StringBuilder("请选择要执行的操作");
        // The size line is added only when the queried size is positive.
        if (totalSize > 0) {
            message.append("\n文件大小：").append(formatFileSize(totalSize));
        }
        message.append("\n\n预览可先查看目录并选择文件解压；直接解压将继续确认密码和输出位置。");

        DialogBuilder chooser = new DialogBuilder(this);
        chooser.title = archiveName;
        chooser.message = message;
        chooser.setItems(new String[]{"预览压缩包", "直接解压"}, new DialogActionListener(this, uri, 2));
        chooser.negativeText = "取消";
        chooser.negativeListener = null;
        chooser.dismissListener = new MainDismissListener(this, 1);
        archiveChoiceDialog = chooser.build();
        archiveChoiceDialog.show();
    }

    // 先校验所选文件所需的存储空间，再继续执行
    public final void checkSpaceForFiles(ArrayList<Uri> uris, Runnable onProceed) {
        warnMissingDirectory(false);
        // The combined size of all URIs becomes the estimate. A total of zero or less skips the
        // check.
        ensureFreeSpace(onProceed, totalSize(uris));
    }

    // 预览栈中是否有多于一层的压缩包
    public final boolean hasMultipleTasks() {
        return previewStack.size() > 1;
    }

    public final void showNextAnnouncement() {
        // Nothing happens once the index passes the last announcement. The index moves forward
        // before the dialog opens, so each announcement is shown at most once per pass.
        if (announcementIndex < announcements.size()) {
            Announcement announcement = (Announcement) announcements.get(announcementIndex);
            announcementIndex++;
            new AnnouncementDialog(this, announcement, new NextAnnouncementListener(this, 0)).show();
        }
    }
}
