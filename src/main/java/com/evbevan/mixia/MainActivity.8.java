package com.evbevan.mixia;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.ActivityCallbacks;
import unnamed.ApkSourceInfo;
import unnamed.ApkUtils;
import unnamed.ArchiveEngine;
import unnamed.ArchiveItemOpener;
import unnamed.ArchiveRequest;
import unnamed.ArchiveServiceConnector;
import unnamed.BackNavigationTask;
import unnamed.ColorResources;
import unnamed.ColorUtils;
import unnamed.DialogActionTask;
import unnamed.DialogBuilder;
import unnamed.DialogResult;
import unnamed.DialogShowListener2;
import unnamed.DialogUtils;
import unnamed.DirectoryLoadTask;
import unnamed.DismissListener2;
import unnamed.EntryHolder;
import unnamed.EntryModel;
import unnamed.ExtractCallback;
import unnamed.ExtractDialogListener;
import unnamed.ExtractListener;
import unnamed.ExtractSelectedListener;
import unnamed.FileOpenClickListener;
import unnamed.IntentLauncher;
import unnamed.LoadToken;
import unnamed.LoadingController;
import unnamed.MainActivityTask;
import unnamed.NestedArchiveTask;
import unnamed.NestedPreviewRequest;
import unnamed.PasswordRetryListener;
import unnamed.PathItem;
import unnamed.PendingItem;
import unnamed.PickerItemClickHandler;
import unnamed.PickerSelectHandler;
import unnamed.PickerShowListener;
import unnamed.PreviewState;
import unnamed.ProgressMessageTask2;
import unnamed.RenameCallback;
import unnamed.SearchTask;
import unnamed.SelectionClearTask;
import unnamed.SelectionCountTask;
import unnamed.ShowKeyboardRunnable;
import unnamed.SortChangeTask;
import unnamed.SortComparator;
import unnamed.SortOption;
import unnamed.StorageSettings;
import unnamed.StringFormats;
import unnamed.TextInputWatcher;
import unnamed.ToggleClickListener;
import unnamed.UiState;
import unnamed.UpClickListener;

/**
 * 主界面
 */
public class MainActivity extends AppCompatActivity
        implements ActivityCallbacks {

    public ImageView iconView;
    public LoadingController loadingController;
    public ArchiveEngine archiveEngine;
    public UiState uiState;
    // AIDL 连接器
    public ArchiveServiceConnector serviceConnector;
    public PendingItem extractResultDialog;
    public StorageSettings legacySafManager;
    public SharedPreferences preferences;

    public boolean showingMode = false;
    public PendingItem fileInfoDialog = null;
    public File cacheDir = null;
    public EntryHolder previewSession = null;

    public final AtomicLong previewAttempt = new AtomicLong();
    public final ArrayDeque previewHistory = new ArrayDeque<>();
    public PendingItem activeDialog2 = null; // 当前显示的 Dialog，被新 Dialog 覆盖时关闭
    public boolean suppressActiveDialogDismissCallback = false; // 程序内部关闭旧弹窗时忽略其 dismiss 回调
    public int suppressedDialogDismissRemaining = 0; // 允许同时抑制多个旧弹窗的 dismiss 回调
    public String pendingPasswordEntry = null;
    public int pendingPickerOp = 1;
    public String archiveName = null;
    public ArrayList pendingArchiveSave = new ArrayList<>();
    public final IntentLauncher filePickerLauncher;

    /**
     * 关闭当前显示的对话框，并忽略其 dismiss 回调
     */
    public final void dismissPendingDialog() {
        // The field is cleared before dismissing, so any code run from the dismiss callback sees
        // no active dialog and cannot close the same dialog twice.
        PendingItem current = activeDialog2;
        activeDialog2 = null;
        if (current == null) return;
        suppressActiveDialogDismissCallback = true;
        try {
            if (current.isShowing()) {
                // The counter goes up before dismiss() and only when the dialog is really showing.
                // The flag is reset in the finally block below, so a dismiss callback that arrives
                // after this method returns can only be recognised through this counter.
                suppressedDialogDismissRemaining++;
                current.dismiss();
            }
        } finally {
            // The flag covers only the span of this call. Resetting it in finally keeps it from
            // staying set if dismiss() throws.
            suppressActiveDialogDismissCallback = false;
        }
    }

    public final void startTreePickerFor(int op) {
        // The stored root is cleared before the picker opens. pendingPickerOp records which
        // operation the picked tree is for.
        if (legacySafManager != null) legacySafManager.clearRoot();
        pendingPickerOp = op;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The persistable grant flag lets the chosen tree's permission be kept beyond this
        // session.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        filePickerLauncher.launch(intent);
    }

    @Override
    public final void onProgressUpdate(ArchiveRequest request) {
        // Archive callbacks may arrive off the main thread. All UI work is posted to it.
        runOnUiThread(new MainActivityTask(this, request, 1));
    }

    @Override
    public final void onIdle() {
        // 无需额外操作
    }

    @Override
    public final void onTaskDone() {
        runOnUiThread(new ProgressMessageTask2(this, 5));
    }

    @Override
    public final void onStatusChanged(ArchiveRequest request) {
        runOnUiThread(new MainActivityTask(this, request, 0));
    }

    public final void extractSelectedItems(ApkSourceInfo features, EntryModel dialog, boolean volumeMode, PendingItem autoDetectedCheckBox) {
        ArrayList selectedUris = dialog == null
                ? new ArrayList(): null;
        if (selectedUris == null) {
            // 从选中项里提取实际 Uri，跳过隐藏项
            selectedUris = new ArrayList();
            // The selection is copied before iterating. Hidden entries and entries without a Uri
            // are dropped, so the count checked below may be smaller than the visible selection.
            for (Object item : new ArrayList(dialog.getSelectedItems())) {
                DialogResult selected = (DialogResult) item;
                Uri uri = selected.document.getUri();
                if (!selected.hidden && uri != null) selectedUris.add(uri);
            }
        }

        // Two or more usable selections always go to the multi-file path, whatever volumeMode
        // says. Fewer than two in volume mode are refused below.
        if (selectedUris.size() >= 2) {
            ArrayList uris = new ArrayList(selectedUris);
            checkSpaceForFiles(uris, new DialogActionTask(2, autoDetectedCheckBox, this, uris));
            return;
        }

        // 分卷模式下至少需要选择两个分卷
        if (volumeMode) {
            ColorResources.showToast(0, this, "分卷解压至少需要选择2个分卷文件");
            return;
        }

        // 普通模式：直接解压当前文件
        Uri output = features.getUri();
        Uri fileUri = output;
        ExtractCallback dialog2 = new ExtractCallback(this, autoDetectedCheckBox, fileUri, 0);
        setBusy(false);
        ensureFreeSpace(dialog2, querySourceSize(fileUri));

    }

    public final void extractFromSelection(File uri, HashSet inputDir, boolean outputDir, PendingItem selectedFiles) {
        ArrayList selectedUris = new ArrayList();
        // Entries are path strings. Only existing regular files are kept. They are sorted so the
        // order of the parts does not depend on HashSet iteration order.
        if (!inputDir.isEmpty()) {
            for (String selected : (HashSet<String>) inputDir) {
                File file = new File(selected);
                if (file.exists() && file.isFile()) selectedUris.add(file);
            }
            Collections.sort(selectedUris, new SortComparator(6));
        }
        if (selectedUris.size() >= 2) {
            ArrayList autoDetectedCheckBox = new ArrayList();
            for (Object file : selectedUris) autoDetectedCheckBox.add(Uri.fromFile((File) file));
            checkSpaceForFiles(autoDetectedCheckBox, new DialogActionTask(3, selectedFiles, this, autoDetectedCheckBox));
            return;
        }

        if (outputDir) {
            // 分卷模式下数量不够时提示并阻止
            ColorResources.showToast(0, this, "分卷解压至少需要选择2个分卷文件");
            return;
        }
        Uri output = Uri.fromFile(uri);
        Uri fileUri = output;
        ExtractCallback dialog2 = new ExtractCallback(this, selectedFiles, fileUri, 1);
        setBusy(false);
        ensureFreeSpace(dialog2, querySourceSize(fileUri));
        return;
    }

    public final void showExtractMenu(ApkSourceInfo basePath, ApkSourceInfo currentInputDir, String dialog, Runnable autoCloseDialog, ExtractListener refreshCallback) {
        if (!basePath.exists() || !basePath.isFile()) {
            ColorResources.showToast(0, this, "文件不存在");
            return;
        }
        String docFile = basePath.getName() != null ? basePath.getName() : "文件";
        boolean isApkFile = ApkUtils.isInstallPackage(docFile);
        String[] menuOptions;
        // The install entry is added only for install packages, so every later option shifts by
        // one position. isApkFile is passed to the click listener so it can map positions to
        // actions.
        menuOptions = isApkFile
                ? new String[]{ "安装安装包", "预览压缩包", "解压", "选择分卷解压", "重命名", "前往文件管理" }
                : new String[]{ "预览压缩包", "解压", "选择分卷解压", "重命名", "前往文件管理" };
        DialogBuilder builder = new DialogBuilder(this);
        builder.title = docFile;
        builder.setItems(menuOptions, new FileOpenClickListener(this, isApkFile, basePath, currentInputDir, autoCloseDialog, refreshCallback, dialog, docFile));
        builder.negativeText = "取消";
        builder.negativeListener = null;
        builder.show();
    }

    public final void showRenameDialog(ApkSourceInfo doc, ApkSourceInfo parentDir, ExtractListener selfScanHandler) {
        if (doc == null || !doc.exists() || !doc.isFile()) {
            ColorResources.showToast(0, this, "文件不存在");
            return;
        }
        String originalName = doc.getName();
        // A blank current name is refused before any dialog is built.
        if (originalName == null || originalName.trim().isEmpty()) {
            ColorResources.showToast(0, this, "文件名无效");
            return;
        }

        // 构建输入框，预填当前名称
        EditText input = new EditText(this);
        input.setText(originalName);
        input.setHint("输入新文件名（含扩展名）");
        input.setSingleLine(true);
        styleEditText(input);

        input.selectAll();

        FrameLayout container = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are 20dp converted to pixels. At density 3.0 that is 60px on the sides and 30px
        // on top.
        int margin = (int) (20 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin / 2, margin, 0);
        input.setLayoutParams(params);
        container.addView(input);

        Uri docUri = doc.getUri();
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.title = "重命名文件";
        dialogBuilder.message = "请输入新的文件名（包含扩展名）";
        dialogBuilder.customView = container;
        dialogBuilder.positiveText = "重命名";
        dialogBuilder.positiveListener = null;
        dialogBuilder.negativeText = "取消";
        dialogBuilder.negativeListener = null;
        PendingItem dialog = dialogBuilder.build();

        // The positive button has no listener here. Everything the rename needs is handed to
        // ExtractDialogListener, which is attached when the dialog is shown.
        dialog.setOnShowListener(new ExtractDialogListener(dialog, selfScanHandler, parentDir, doc, docUri, input, this, originalName));

        dialog.show();
        input.requestFocus();
        // The keyboard request is delayed so it runs after the dialog window has been shown and
        // the input has focus.
        input.postDelayed(new ShowKeyboardRunnable(this, input, 1), 200);
    }

    public final File createArchiveFile(File dir) {
        if (dir == null) return null;
        // A free "<name>.mxa" is used first. Otherwise the name gets a timestamp,
        // "<name>_yyyyMMdd_HHmmss.mxa", and then up to 49 more tries with an index suffix from
        // formatIndex. An empty name becomes "Archive". Null means a null dir or all 50 candidates
        // taken.
        String base = sanitizeArchiveName(this.archiveName != null ? this.archiveName.trim() : "");
        if (!base.isEmpty()) {
            File f = new File(dir, base + ".mxa");
            if (!f.exists()) return f;
        }
        String name = base.isEmpty() ? "Archive" : base;
        String ts = new java.text.SimpleDateFormat("yyyyMMdd_HHmmss", java.util.Locale.getDefault()).format(new java.util.Date());
        for (int i = 0; i < 50; i++) {
            String suffix = i == 0 ? "" : StringFormats.formatIndex(i, "_");
            File f = new File(dir, name + "_" + ts + suffix + ".mxa");
            if (!f.exists()) return f;
        }
        return null;
    }

    public final void showRenameFileDialog(File file, RenameCallback callback) {
        if (!file.exists() || !file.isFile()) {
            ColorResources.showToast(0, this, "文件不存在");
            return;
        }
        String originalName = file.getName();
        EditText input = new EditText(this);
        input.setText(originalName);
        input.setHint("输入新文件名（含扩展名）");
        input.setSingleLine(true);
        styleEditText(input);
        input.selectAll();

        FrameLayout container = new FrameLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int) (20 * getResources().getDisplayMetrics().density);
        params.setMargins(margin, margin / 2, margin, 0);
        input.setLayoutParams(params);
        container.addView(input);

        DialogBuilder b = new DialogBuilder(this);
        b.title = "重命名文件";
        b.message = "请输入新的文件名（包含扩展名）";
        b.customView = container;
        b.positiveText = "重命名";
        b.positiveListener = null;
        b.negativeText = "取消";
        b.negativeListener = null;
        PendingItem dialog = b.build();
        dialog.setOnShowListener(new DialogShowListener2(this, dialog, input, originalName, file, callback, 0));
        dialog.show();
        input.requestFocus();
        input.postDelayed(new ShowKeyboardRunnable(this, input, 2), 200);
    }

    public final void styleEditText(EditText editText) {
        // Padding is 12dp horizontally and 10dp vertically. At density 2.0 that is 24px and 20px.
        // The int cast truncates fractional pixels.
        int paddingPx = (int) (12 * getResources().getDisplayMetrics().density);
        int paddingVerticalPx = (int) (10 * getResources().getDisplayMetrics().density);
        editText.setPadding(paddingPx, paddingVerticalPx, paddingPx, paddingVerticalPx);
        editText.setTextColor(ColorUtils.getColor(this, R.color.text_primary));
        editText.setHintTextColor(ColorUtils.getColor(this, R.color.text_hint));
        editText.setBackgroundResource(R.drawable.bg_input);
    }

    public final void logPreviewState(String stage, long attempt, PreviewState state, String extra) {
        StringBuilder builder = new StringBuilder();
        // Depth is the size of previewHistory at logging time. The session appears only as its
        // class name.
        builder.append("preview state stage=").append(stage).append(" attempt=").append(attempt).append(" depth=").append(this.previewHistory.size());
        if (state != null) {
            builder.append(" titleHash=").append(describeTextDigest(state.title)).append(" fingerprint=").append(truncateForLog(state.fingerprint)).append(" password=").append(describeSecretDigest(state.password)).append(" session=").append(state.session == null ? "none" : state.session.getClass().getSimpleName()).append(" cache=").append(state.cache);
        }

        if (!TextUtils.isEmpty(extra)) {
            builder.append(" ").append(extra);
        }

        Log.e("MainActivity", builder.toString());
    }

    /**
     * 解压完成后打开结果目录浏览对话框，可继续解压其中选中的文件
     */
    public final boolean showExtractResultPicker(Uri extractedUri, Uri outputTreeUri, String outputPath) {
        String displayPath = outputPath;
        loadingController.hide();

        // 先尝试把解压结果 Uri 解析为可浏览的目录
        ApkSourceInfo target = null;
        if (extractedUri != null) {
            try {
                if (DocumentsContract.isDocumentUri(this, extractedUri)) {
                    String authority = extractedUri.getAuthority();
                    String documentId = DocumentsContract.getDocumentId(extractedUri);
                    if (authority != null && !authority.trim().isEmpty() && documentId != null
                            && !documentId.trim().isEmpty()) {
                        target = ApkSourceInfo.fromTreeUri(this, DocumentsContract.buildTreeDocumentUri(authority, documentId));
                        if (!target.exists() || !target.isDirectory()) {
                            target = null;
                        }
                    }
                }
            } catch (Exception e) {
                target = null;
            }
            // Fallback order is: the Uri as a tree, then the Uri as a plain document. A child
            // document inside a granted tree is skipped here, because it cannot be opened as a
            // tree root. Each failure is swallowed and only means that the next form is tried.
            if (target == null) {
                // 树内的子文档不能直接作为树根打开
                boolean childDocument = false;
                try {
                    if (DocumentsContract.isDocumentUri(this, extractedUri)) {
                        String documentId = DocumentsContract.getDocumentId(extractedUri);
                        String treeDocumentId = DocumentsContract.getTreeDocumentId(extractedUri);
                        childDocument = documentId != null && treeDocumentId != null && !documentId.trim().isEmpty()
                                && !documentId.equals(treeDocumentId);
                    }
                } catch (Exception e) {}
                boolean found = false;
                if (!childDocument) {
                    try {
                        target = ApkSourceInfo.fromTreeUri(this, extractedUri);
                        found = target.exists() && target.isDirectory();
                    } catch (Exception e) {}
                    if (!found) {
                        try {
                            target = new ApkSourceInfo();
                            target.context = this;
                            target.uri = extractedUri;
                            found = target.exists() && target.isDirectory();
                        } catch (Exception e) {}
                    }
                }
                if (!found) {
                    target = null;
                }
            }
        }

        // 回退：在输出目录中按名称查找，找不到时使用输出目录本身
        if (!isValidDirectory(target)) {
            ApkSourceInfo outputDir;
            if (outputTreeUri != null) {
                try {
                    outputDir = ApkSourceInfo.fromTreeUri(this, outputTreeUri);
                    if (!outputDir.exists() || !outputDir.isDirectory()) {
                        outputDir = null;
                    }
                } catch (Exception e) {
                    outputDir = null;
                }
            } else {
                outputDir = null;
            }
            if (outputDir != null) {
                String childName = extractedUri != null ? queryDisplayName(extractedUri) : null;
                if (childName == null || childName.trim().isEmpty()) {
                    if (outputPath != null && !outputPath.trim().isEmpty()) {
                        int slash = outputPath.lastIndexOf('/');
                        childName = slash >= 0 && slash < outputPath.length() - 1
                                ? outputPath.substring(slash + 1)
                                : outputPath;
                    } else {
                        childName = null;
                    }
                }
                boolean foundChild = false;
                if (childName != null && !childName.trim().isEmpty()) {
                    try {
                        target = outputDir.findFile(childName);
                        foundChild = isValidDirectory(target);
                    } catch (Exception e) {}
                }
                if (!foundChild) {
                    target = isValidDirectory(outputDir) ? outputDir : null;
                }
            }
        }
        if (target == null) {
            // False means no browsable directory was found, and in that case no toast or dialog is
            // shown.
            return false;
        }
        ColorResources.showToast(0, this, "解压成功");
        if (outputPath == null || outputPath.trim().isEmpty()) {
            // Without an output path, the dialog shows the target directory's name, or a generic
            // label if it has none.
            displayPath = target.getName() != null && !target.getName().trim().isEmpty() ? target.getName() : "系统目录";
        }
        Dialog previous = extractResultDialog;
        // Only one result dialog is kept. An open one is closed before extractResultDialog is
        // replaced below.
        if (previous != null && previous.isShowing()) {
            extractResultDialog.dismiss();
        }

        View content = LayoutInflater.from(this).inflate(R.layout.dialog_file_picker, null);
        EditText pathInput = (EditText) content.findViewById(R.id.tv_current_path);
        TextView goPathButton = (TextView) content.findViewById(R.id.btn_go_path);
        TextView selectedCountView = (TextView) content.findViewById(R.id.tv_selected_count);
        TextView upButton = (TextView) content.findViewById(R.id.btn_up);
        TextView selectCurrentButton = (TextView) content.findViewById(R.id.btn_select_current);
        TextView selectAllButton = (TextView) content.findViewById(R.id.btn_select_all);
        TextView sortButton = (TextView) content.findViewById(R.id.btn_sort);
        EditText searchInput = (EditText) content.findViewById(R.id.et_search);
        TextView searchButton = (TextView) content.findViewById(R.id.btn_search);
        TextView emptyView = (TextView) content.findViewById(R.id.tv_empty);
        RecyclerView fileList = (RecyclerView) content.findViewById(R.id.rv_files);
        View loadingView = content.findViewById(R.id.layout_loading);

        // 路径栏只读，并隐藏结果浏览中用不到的按钮
        pathInput.setKeyListener(null);
        pathInput.setCursorVisible(false);
        pathInput.setFocusable(false);
        pathInput.setFocusableInTouchMode(false);
        goPathButton.setVisibility(View.GONE);
        selectCurrentButton.setVisibility(View.GONE);
        selectAllButton.setVisibility(View.GONE);
        selectedCountView.setVisibility(View.GONE);

        HashSet selectedPaths = new HashSet<>();
        SortOption[] sortOptions = getSortOptions();
        // One-element arrays act as shared mutable holders. The listener objects below are all
        // built before the dialog exists, and they read the current path, adapter, dialog and
        // flags through these holders.
        PathItem[] currentPath = {new PathItem(target, displayPath)};
        ArrayList pathStack = new ArrayList<>();
        fileList.setLayoutManager(new LinearLayoutManager(this));
        fileList.setHasFixedSize(true);
        fileList.setItemAnimator(null);
        PendingItem[] dialogHolder = new PendingItem[1];
        TextView[] countLabelHolder = new TextView[1];
        boolean[] searching = {false};
        boolean[] selectionMode = {false};
        LoadToken loadToken = new LoadToken();
        Runnable[] pendingRunnable = new Runnable[1];
        EntryModel[] adapterHolder = new EntryModel[1];
        SelectionCountTask countUpdater = new SelectionCountTask(selectionMode, adapterHolder, countLabelHolder, selectedCountView, 5);
        SelectionClearTask clearSelection = new SelectionClearTask(selectedPaths, adapterHolder, countUpdater, 11);
        DirectoryLoadTask loadDirectory = new DirectoryLoadTask(this, adapterHolder, currentPath, loadToken, searchInput, target,
                displayPath, outputTreeUri, pathInput, pathStack, upButton, emptyView);
        PickerItemClickHandler clickHandler = new PickerItemClickHandler(this, loadToken, adapterHolder, pathStack, currentPath,
                selectionMode, selectAllButton, clearSelection, searchInput, loadDirectory);
        PickerSelectHandler selectHandler = new PickerSelectHandler(this, currentPath, dialogHolder, selectionMode, adapterHolder,
                selectAllButton, countUpdater, selectedPaths, loadDirectory);
        PickerSelectHandler selectHandler2 = new PickerSelectHandler(this, currentPath, dialogHolder, selectionMode, adapterHolder,
                selectAllButton, countUpdater, selectedPaths, loadDirectory);
        EntryModel adapter = adapterHolder[0] = new EntryModel(selectedPaths, clickHandler, selectHandler, selectHandler2,
                countUpdater, false);
        adapter.archiveOpener = new ArchiveItemOpener(this, outputTreeUri, displayPath, loadToken, adapterHolder, pathStack,
                currentPath, selectionMode, selectAllButton, clearSelection, searchInput, loadDirectory);
        // The first sort option is the default, so getSortOptions must return at least one entry.
        adapter.setSortOption(sortOptions[0]);
        fileList.setAdapter(adapterHolder[0]);
        setupSortButton(sortButton, sortOptions, new SortChangeTask(adapterHolder, sortOptions, emptyView, 0));
        setupSubmitListeners(searchInput, searchButton,
                new SearchTask(this, searchInput, loadToken, adapterHolder, emptyView, searching, loadingView, fileList,
                        pathInput, goPathButton, upButton, selectAllButton, selectCurrentButton, searchButton,
                        countLabelHolder, pendingRunnable, pathStack, clearSelection, target, displayPath));
        upButton.setOnClickListener(new UpClickListener(pathStack, currentPath, selectionMode, adapterHolder, selectAllButton,
                clearSelection, searchInput, loadDirectory));
        selectAllButton.setOnClickListener(new ToggleClickListener(selectionMode, 6, adapterHolder));
        searchInput.addTextChangedListener(new TextInputWatcher(adapterHolder, emptyView));
        loadDirectory.run();

        DialogBuilder builder = new DialogBuilder(this);
        builder.title = "解压完成";
        builder.customView = content;
        builder.fullWidth = true;
        ExtractSelectedListener extractListener = new ExtractSelectedListener(this, adapterHolder, selectionMode, dialogHolder, currentPath);
        builder.positiveText = "解压选中";
        builder.positiveListener = extractListener;
        builder.negativeText = "关闭";
        builder.negativeListener = null;
        PendingItem dialog = builder.build();
        // The holder is filled only now, after build(). Listeners created above must not read
        // dialogHolder[0] before the dialog is shown.
        dialogHolder[0] = dialog;
        extractResultDialog = dialog;
        DialogUtils.setOnBackPressed(new BackNavigationTask(searching, pendingRunnable, pathStack, upButton, 0), dialog);
        dialog.setOnShowListener(new PickerShowListener(this, countLabelHolder, dialog, searching, pendingRunnable, fileList,
                adapterHolder, 2));
        dialog.setOnDismissListener(new DismissListener2(this, loadToken, dialog, 1));
        dialog.show();
        return true;
    }

    /**
     * 预览压缩包内嵌套的压缩包
     */
    public final void openNestedPreview(NestedPreviewRequest request) {
        PreviewState state = getTopSession();
        // Without a top preview session, or with an empty entry list, nothing happens and no error
        // is reported.
        if (state != null) {
            boolean sourceEncrypted = request.sourceEncrypted;
            List entries = (List) request.entries;
            if (!entries.isEmpty()) {
                // Every start takes a new number from the AtomicLong. The worker thread and the
                // log lines then refer to this specific attempt, even when another attempt has
                // started meanwhile.
                long attempt = previewAttempt.incrementAndGet();
                logPreviewState("nested-start", attempt, state,
                        "entry=" + describeTextDigest((String) request.entryName) + " display="
                        + describeTextDigest((String) request.displayName) + " count=" + entries.size()
                        + " sourceEncrypted=" + sourceEncrypted);
                // 源压缩包已加密但还没有密码时，先请求密码
                if (sourceEncrypted && TextUtils.isEmpty(state.password)) {
                    requestPreviewPassword("parent_entry", state, request, (String) request.entryName,
                            new PasswordRetryListener(this, request, 0));
                    handlePreviewError("PASSWORD_REQUIRED");
                    return;
                }
                loadingController.show("正在准备预览", null);
                loadingController.setMessage("正在加载预览文件...");
                ArchiveEngine engine = obtainArchiveEngine();
                // Extraction of the nested archive runs off the UI thread. The loading view is
                // shown first so it is visible while the thread works.
                new Thread(new NestedArchiveTask(this, engine, state, request, attempt)).start();
            }
        }
    }
}
