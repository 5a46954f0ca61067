package com.evbevan.mixia;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.textfield.TextInputEditText;
import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import unnamed.ShowDialogListener;
import unnamed.JobController;
import unnamed.KeystoreCrypto;
import unnamed.ColorResources;
import unnamed.ExportRequest;
import unnamed.PickerShowListener;
import unnamed.FilePickerItemHandler;
import unnamed.DialogActionListener;
import unnamed.FilePickerLoadTask;
import unnamed.ArchiveEntry;
import unnamed.ActivityCallbacks;
import unnamed.ArchiveDialogListener;
import unnamed.CompressSubmitTask;
import unnamed.ArchiveServiceConnector;
import unnamed.DialogBuilder;
import unnamed.StorageSettings;
import unnamed.PendingItem;
import unnamed.TrimTextWatcher;
import unnamed.DialogUtils;
import unnamed.ConfirmListener;
import unnamed.FileItemClickListener2;
import unnamed.ActionController;
import unnamed.PickerDismissListener;
import unnamed.ProgressPostRunnable;
import unnamed.ToastTask;
import unnamed.SelectionChangeListener;
import unnamed.StateHolder;
import unnamed.ImageTypeParser;
import unnamed.ChooserConfirmListener;
import unnamed.ApiCallback;
import unnamed.ArchiveChoiceListener;
import unnamed.ApkSourceInfo;
import unnamed.EntryModel;
import unnamed.ArchiveOpenResultHandler;
import unnamed.SearchController;
import unnamed.ShowListener;
import unnamed.PasswordTask;
import unnamed.ShowMessageRunnable;
import unnamed.ImportRunnable;
import unnamed.RestoreLastClickListener;
import unnamed.ExtractionTarget;
import unnamed.ApkIcons;
import unnamed.ApkUtils;
import unnamed.VolumeSet;
import unnamed.IntentExtras;
import unnamed.EntryHolder;
import unnamed.ItemVisibilityUpdater;

public class MainActivity extends AppCompatActivity implements ActivityCallbacks {
    public ImageView iconView;
    public SearchController dialogHelper;
    public JobController jobController;
    public KeystoreCrypto keystoreCrypto;
    public StateHolder stateHolder;
    public Intent launchIntent;
    public ArchiveServiceConnector serviceConnector;
    public StorageSettings storageSettings;
    public TextInputEditText passwordInput;
    public boolean busy = false;
    public boolean finished = false;
    public Uri pendingUri = null;
    public PendingItem activeDialog = null;
    public int archiveState = 1;
    public int previewState = 0;
    public File sourceFile = null;
    public Uri sourceUri = null;
    public File tempFile = null;
    public ExportRequest exportRequest = null;
    public VolumeSet volumeSet = null;
    public boolean sourceReady = false;
    public String lastPath = null;
    public File cacheDir = null;
    public String cacheName = null;
    public Uri previewUri = null;
    public String archivePath = null;
    public boolean busy2 = false;
    public EntryHolder currentEntry = null;
    public final ArrayDeque<ExtractionTarget> historyStack = new ArrayDeque<>();
    public PendingItem activeDialog2 = null;
    public boolean cancelled = false;
    public int dismissCount = 0;
    public String fingerprint = null;
    public String lastArchiveName = null;
    public ArrayList pickedItems;

    /** 累加各来源大小，忽略未知大小，溢出时返回 Long.MAX_VALUE */
    public final long sumSourceSizes(ArrayList arrayList) {
        // An empty list sums to 0 without querying anything.
        if (arrayList.isEmpty()) {
            return 0L;
        }
        Iterator it = arrayList.iterator();
        long total = 0;
        while (it.hasNext()) {
            long size = querySourceSize((Uri) it.next());
            // Sources reporting zero or a negative size are treated as unknown and skipped, so
            // they add nothing to the total.
            if (size > 0) {
                // The overflow test runs before the add so total never wraps negative. With total
                // at Long.MAX_VALUE - 10 and size 11, the sum saturates to Long.MAX_VALUE instead
                // of wrapping.
                if (Long.MAX_VALUE - total < size) {
                    return Long.MAX_VALUE;
                }
                total += size;
            }
        }
        return total;
    }


    public final void handleIncomingIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                boolean isSend = "android.intent.action.SEND".equals(action);
                if (("android.intent.action.VIEW".equals(action)) || isSend || "android.intent.action.SEND_MULTIPLE".equals(action)) {
                    // A new VIEW, SEND or SEND_MULTIPLE intent replaces any pending work. The
                    // pending URI and the finished flag are cleared first, and an open dialog is
                    // detached before it is dismissed.
                    pendingUri = null;
                    finished = false;
                    PendingItem previousDialog = this.activeDialog;
                    this.activeDialog = null;
                    if (previousDialog != null && previousDialog.isShowing()) {
                        previousDialog.dismiss();
                    }
                    ArrayList arrayList = new ArrayList();
                    if (isSend) {
                        // From API 33 the stream extra is read through the typed helper. Older
                        // releases use the untyped getParcelableExtra.
                        Uri uri = Build.VERSION.SDK_INT >= 33 ? (Uri) IntentExtras.getStream(intent) : (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
                        if (uri != null) {
                            arrayList.add(uri);
                        }
                    } else if ("android.intent.action.SEND_MULTIPLE".equals(action)) {
                        ArrayList streams = Build.VERSION.SDK_INT >= 33 ? IntentExtras.getStreamList(intent) : intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                        if (streams != null) {
                            arrayList.addAll(streams);
                        }
                    } else {
                        Uri data = intent.getData();
                        if (data != null) {
                            arrayList.add(data);
                        }
                    }
                    // If the intent carries no usable URI, the user gets a toast and previewState
                    // is left untouched.
                    if (arrayList.isEmpty()) {
                        ColorResources.showToast(0, this, "未获取到要解压的文件");
                        return;
                    }
                    // One URI is opened as a single archive with previewState 2. Two or more are
                    // treated as split-archive volumes, starting at index 0, with previewState 3.
                    if (arrayList.size() == 1) {
                        previewState = 2;
                        handleIncomingArchive((Uri) arrayList.get(0));
                        return;
                    } else {
                        previewState = 3;
                        extractSplitArchive(arrayList, 0);
                        return;
                    }
                }
            }
        }
    }


    public final void showFilePicker2(boolean isSplit) {
        StorageSettings settings = this.storageSettings;
        ApkSourceInfo bundleInfo = null;
        if (settings != null) {
            Uri uri = settings.getRootTreeUri();
            if (uri != null) {
                try {
                    bundleInfo = ApkSourceInfo.fromTreeUri(settings.context, uri);
                } catch (Exception e) {
                    // 无法访问的根目录按未授权处理
                    bundleInfo = null;
                }
            }
        }
        // With no stored tree URI, or one that could not be opened, the system tree picker is
        // launched instead. The request code is 4 for split volumes and 3 for a single archive.
        if (bundleInfo == null) {
            openTreePicker(isSplit ? 4 : 3);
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

        btnSelectCurrent.setVisibility(View.GONE);

        HashSet selectedUris = new HashSet<>();
        // Single-element arrays let the many listener objects share mutable picker state: tree,
        // path, keyword, loading flag and loaders. Reassigning element 0 is seen by every holder.
        final ApkSourceInfo[] treeUriRef = {bundleInfo};
        final String rootPath = getRootPath();
        final String[] currentPathRef = {rootPath};
        final String[] keywordRef = {""};
        final ArchiveEntry[] sortState = buildFeatures();

        ArrayList entryChildren = new ArrayList<>();
        ActionController cancelledStateProvider = new ActionController();
        ActionController pathJobs = new ActionController();
        ActionController listJobs = new ActionController();
        final boolean[] isLoading = {false};
        final TextView[] pathInputRefs = new TextView[1];
        final Runnable[] rLoaderRef = new Runnable[1];
        final Runnable[] rLoadPath = new Runnable[1];

        rvFiles.setLayoutManager(new LinearLayoutManager(this));
        // Items keep a fixed size and have no animator, so frequent list reloads rebind without
        // item animations.
        rvFiles.setHasFixedSize(true);
        rvFiles.setItemAnimator(null);

        final PendingItem[] dialogRef = new PendingItem[1];

        final EntryModel[] adapterRef = new EntryModel[1];
        EntryModel fileListAdapter = new EntryModel(selectedUris, new ConfirmListener(listJobs, adapterRef, entryChildren, treeUriRef, currentPathRef, keywordRef, etSearch, rLoaderRef, 1), null,
                new FilePickerItemHandler(this, treeUriRef, adapterRef, isSplit, dialogRef, selectedUris, rLoaderRef, currentPathRef, tvSelectedCount, btnSelectAll, btnSelectCurrent), new SelectionChangeListener(1, tvSelectedCount, btnSelectAll, btnSelectCurrent, this, selectedUris, adapterRef, treeUriRef, currentPathRef),
                true);
        // The listeners created above already hold adapterRef, so it must be filled before the
        // adapter is used or the list is loaded.
        adapterRef[0] = fileListAdapter;
        fileListAdapter.openListener = new ArchiveChoiceListener(this, rootPath, listJobs, adapterRef, entryChildren, treeUriRef, currentPathRef, keywordRef, etSearch, rLoaderRef, 1);
        fileListAdapter.setSortMode(sortState[0]);
        rvFiles.setAdapter(adapterRef[0]);

        // The loader is built only after the adapter exists. bindSearchButton below receives
        // rLoaderRef[0] by value, so this assignment must stay ahead of that call.
        rLoaderRef[0] = new FilePickerLoadTask(this, listJobs, adapterRef, pathJobs,
                treeUriRef, bundleInfo, dialogRef, isSplit, currentPathRef, entryChildren, rootPath, etCurrentPath, tvSelectedCount,
                btnUp, btnSelectAll, btnSelectCurrent, btnGoPath, etSearch, rvFiles, layoutLoading,
                tvEmpty, selectedUris, keywordRef, cancelledStateProvider, isLoading, pathInputRefs);
        PasswordTask refreshTask = new PasswordTask(this, adapterRef, isLoading, layoutLoading, tvEmpty, rvFiles, etCurrentPath, etSearch, btnGoPath, btnUp, btnSelectAll, btnSelectCurrent, pathInputRefs, 1);

        bindSortButton(btnSort, sortState, new ItemVisibilityUpdater(adapterRef, sortState, tvEmpty, 2));
        bindSearchButton(etCurrentPath, btnGoPath, bundleInfo, rootPath, treeUriRef, currentPathRef, etSearch, keywordRef, rLoaderRef[0], pathJobs, refreshTask);
        final ImportRunnable searchRunnable = new ImportRunnable(this, etSearch, listJobs, adapterRef, keywordRef, rLoaderRef, cancelledStateProvider, pathJobs, isLoading, layoutLoading, tvEmpty, rvFiles, etCurrentPath, btnGoPath, btnUp, btnSelectAll, btnSelectCurrent, btnSearch, pathInputRefs, rLoadPath, entryChildren, treeUriRef, currentPathRef, tvSelectedCount, selectedUris, bundleInfo, rootPath, 1);
        setupSubmitListeners(etSearch, btnSearch, searchRunnable);

        btnUp.setOnClickListener(new RestoreLastClickListener(entryChildren, treeUriRef, currentPathRef, keywordRef, etSearch, rLoaderRef, 1));
        btnSelectAll.setOnClickListener(new FileItemClickListener2(2, tvSelectedCount, btnSelectAll, btnSelectCurrent, this, selectedUris, adapterRef, treeUriRef, currentPathRef));
        etSearch.addTextChangedListener(new TrimTextWatcher(keywordRef, adapterRef, tvEmpty, 1));

        DialogBuilder builder = new DialogBuilder(this);
        builder.title = isSplit ? "选择分卷文件" : "选择待解压文件";
        builder.view = dialogView;
        builder.expanded = true;
        builder.positiveText = "确定";
        builder.positiveListener = null;
        builder.negativeText = "取消";
        builder.negativeListener = null;
        PendingItem dialog = builder.create();
        // The item handler got dialogRef before the dialog existed. It is filled here, before
        // show().
        dialogRef[0] = dialog;

        DialogUtils.attachBackHandler(new ShowListener(isLoading, rLoadPath, entryChildren, btnUp, 2), dialog);
        dialog.setOnShowListener(new ShowDialogListener(this, dialog, pathInputRefs, isLoading, rLoadPath, adapterRef, isSplit, rootPath, treeUriRef, currentPathRef));
        dialog.setOnDismissListener(new PickerDismissListener(cancelledStateProvider, pathJobs, listJobs, 1));
        // The dialog is shown first and the first directory load starts right after, so loading
        // state lands in views that are already attached.
        dialog.show();
        rLoaderRef[0].run();
    }
    /**
     * 存储权限检查
     */
    public final boolean checkStoragePermission(int states2) {
        // From API 30, all-files access is required. Below that, both legacy read and write
        // permissions must be granted (0 is PERMISSION_GRANTED).
        if (Build.VERSION.SDK_INT >= 30) {
            if (!Environment.isExternalStorageManager()) {
                // archiveState keeps the requested state while permission is missing and goes back
                // to 1 once access is confirmed. A false return means the caller must not continue
                // yet.
                archiveState = states2;
                showStoragePermissionDialog(new ToastTask(this,12));
                return false;
            }
            archiveState = 1;
            return true;
        }
        boolean granted = ImageTypeParser.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == 0 
                && ImageTypeParser.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == 0;
        if (granted) {
            archiveState = 1;
            return true;
        }
        archiveState = states2;
        showStoragePermissionDialog(new ToastTask(this,14));
        return false;
    }

    /**
     * 恢复挂起的Intent
     */
    public final void resumePendingIntent() {
        // A stored URI from an unfinished open takes priority over replaying the launch intent.
        // Both flags are cleared so the work runs once.
        if (finished && pendingUri!=null) {
            finished = false;
            busy = false;
            handleIncomingArchive(pendingUri);
            return;
        }
        // The launch intent is replayed only while busy is set, and busy is cleared before the
        // replay.
        if (!busy) return;
        busy = false;
        handleIncomingIntent(launchIntent);
    }

    /**
     * 显示选择器对话框
     */
    public final void showChooserDialog() {
        SharedPreferences allPrefs = getSharedPreferences("chooser_prefs", MODE_PRIVATE);
        // When the choice is remembered, the chooser dialog is skipped and the encryption-mode
        // list opens directly. Stored type 0 picks the built-in chooser callback and any other
        // value picks the system one.
        if (allPrefs.getBoolean("remember_chooser", false)) {
            SharedPreferences allPrefs2 = getSharedPreferences("chooser_prefs", MODE_PRIVATE);
            boolean useBuiltinChooser = allPrefs2.getInt("chooser_type", 0) == 0;
            previewState= 0;
            ToastTask stashedCallback=useBuiltinChooser ? new ToastTask(this,2) : new ToastTask(this,3);
            DialogBuilder builder = new DialogBuilder(this);
            builder.title = "选择加密模式";
            builder.setItems(new String[]{"分享模式（可发送给他人解压）", "私密模式（仅本机可解压）"}, new DialogActionListener(this, stashedCallback, 4));
            builder.show();
        } else {
            ArchiveOpenResultHandler chooserCallback = new ArchiveOpenResultHandler(this, 4);
            View chooserCheckerbox = LayoutInflater.from(this).inflate(R.layout.dialog_chooser_remember, null);
            RadioGroup rgChooser = chooserCheckerbox.findViewById(R.id.rg_chooser);
            RadioButton rbBuiltin = chooserCheckerbox.findViewById(R.id.rb_builtin);
            RadioButton rbSystem = chooserCheckerbox.findViewById(R.id.rb_system);
            CheckBox cbRemember = chooserCheckerbox.findViewById(R.id.cb_remember);
            rbBuiltin.setText("内置选择器（可同时选文件和文件夹）");
            rbSystem.setText("系统文件管理器（仅多文件）");
            SharedPreferences prefs = getSharedPreferences("chooser_prefs", MODE_PRIVATE);
            int defaultChoice = prefs.getInt("chooser_type", 0);
            // Stored type 1 preselects the system file manager. Every other value falls back to
            // the built-in chooser.
            if (defaultChoice == 1) {
                rbSystem.setChecked(true);
            } else {
                rbBuiltin.setChecked(true);
            }
            SharedPreferences prefs2 = getSharedPreferences("chooser_prefs", MODE_PRIVATE);
            boolean hasRemember = prefs2.getBoolean("remember_chooser", false);
            cbRemember.setChecked(hasRemember);
            DialogBuilder builder = new DialogBuilder(this);
            builder.title = "选择文件选择器";
            builder.view = chooserCheckerbox;
            builder.positiveText = "确定";
            builder.positiveListener = new ChooserConfirmListener(this, rgChooser, cbRemember, chooserCallback, 3);
            builder.negativeText = "取消";
            builder.negativeListener = null;
            builder.show();
        }
    }


    public final void installPackage(ApkSourceInfo treeInfo) {
        if (!treeInfo.exists() || !treeInfo.isFile()) {
            ColorResources.showToast(0, this, "安装包文件不存在");
            return;
        }
        String fileName = treeInfo.getName();
        // A null name cannot be matched to a package type and is rejected like an unsupported one.
        if (fileName == null || !ApkUtils.isSupportedPackage(fileName)) {
            ColorResources.showToast(0, this, "当前文件不是支持的安装包");
            return;
        }
        if (!DialogUtils.canInstallPackages(this)) {
            DialogUtils.requestInstallPermission(this);
            return;
        }
        // Only non-APK packages get a result holder for a waiting display. Plain APKs are handed
        // to the system installer.
        boolean showAwaiting = !ApkUtils.isApk(fileName);
        JobController resultHolder = showAwaiting ? createResultHolder() : null;
        Uri apkUri = treeInfo.getUri();
        ApiCallback installCallback = new ApiCallback(this, resultHolder, 24, false);
        if (apkUri == null) {
            ColorResources.showToast(0, this, "安装包文件不存在");
            return;
        }
        if (!ApkUtils.isSupportedPackage(fileName)) {
            ColorResources.showToast(0, this, "当前文件不是支持的安装包");
            return;
        }
        DialogUtils.prepareInstall(this);
        boolean isApp = fileName.toLowerCase(Locale.getDefault()).endsWith(".apk");
        if (isApp) {
            try {
                Intent installIntent = new Intent("android.intent.action.INSTALL_PACKAGE");
                installIntent.setData(apkUri);
                // 268435456 is FLAG_ACTIVITY_NEW_TASK and 1 is FLAG_GRANT_READ_URI_PERMISSION,
                // which lets the installer read the content URI.
                installIntent.setFlags(268435456);
                installIntent.addFlags(1);
                installIntent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
                installIntent.putExtra("android.intent.extra.RETURN_RESULT", false);
                PackageManager pm = getPackageManager();
                // Each intent is checked with resolveActivity before startActivity. The code tries
                // INSTALL_PACKAGE first, then VIEW with the APK MIME type, then a toast asking for
                // a manual install.
                if (installIntent.resolveActivity(pm) != null) {
                    startActivity(installIntent);
                    return;
                }
                Intent viewIntent = new Intent("android.intent.action.VIEW");
                viewIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                viewIntent.setFlags(268435456);
                viewIntent.addFlags(1);
                if (viewIntent.resolveActivity(pm) != null) {
                    startActivity(viewIntent);
                    return;
                }
                ColorResources.showToast(0, this, "未找到可用的安装程序，请在文件管理器中手动安装");
            } catch (Exception e) {
                ColorResources.showToast(0, this, "无法安装APK: " + e.getMessage());
            }
            return;
        }
        Context appContext = getApplicationContext();
        // The progress step is posted to the main looper. The install itself then runs on a
        // separate named thread.
        new Handler(Looper.getMainLooper()).post(new ProgressPostRunnable(installCallback, 0));
        new Thread(new ShowMessageRunnable(installCallback, appContext, fileName, apkUri, 0), "mixia-uri-package-install").start();
    }

    public final void showArchiveTypeDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.title = "选择解压类型";
        builder.setItems(new String[]{"单个压缩文件", "分卷压缩包"}, new ArchiveDialogListener(this, 2));
        builder.show();
    }

    /**
     * 重置当前状态
     */
    public final void resetState() {
        // This clears the current entry and all preview and cache fields. It also dismisses the
        // pending dialog and clears the icon cache.
        currentEntry=null;
        busy2=false;
        dismissPendingDialog();
        // Targets are removed newest-first with pollLast until the stack is empty, and each one is
        // passed to deleteExtractionTarget.
        while (!historyStack.isEmpty()) {
            deleteExtractionTarget(historyStack.pollLast());
        }
        ApkIcons.clearCache();
        activeDialog2 = null;
        cancelled = false;
        dismissCount = 0;
        cacheDir = null;
        cacheName = null;
        previewUri = null;
        archivePath = null;
    }

    public final void installApkFile(File apkFile) {
        // The file must exist and be a regular file with a supported package name. Without install
        // permission, permission is requested and nothing is installed.
        if (!apkFile.exists() || !apkFile.isFile()) {
            ColorResources.showToast(0, this, "安装包文件不存在");
            return;
        }
        if (!ApkUtils.isSupportedPackage(apkFile.getName())) {
            ColorResources.showToast(0, this, "当前文件不是支持的安装包");
            return;
        }
        if (!DialogUtils.canInstallPackages(this)) {
            DialogUtils.requestInstallPermission(this);
            return;
        }
        // As in installPackage, only non-APK packages get a result holder.
        boolean showAwaiting = !ApkUtils.isApk(apkFile.getName());
        JobController resultHolder = showAwaiting ? createResultHolder() : null;
        ApiCallback installCallback = new ApiCallback(this, resultHolder, 24, false);
        DialogUtils.installFile(this, apkFile, installCallback);
    }

    public final void showPasswordDialog(final String editKey, final String oldName, final String oldPassword, final LinearLayout container, final RecyclerView recyclerView) {
        View dialogView= LayoutInflater.from(this).inflate(R.layout.dialog_add_password, null);
        final TextInputEditText nameEdit = dialogView.findViewById(R.id.et_name);
        final TextInputEditText passwordEdit = dialogView.findViewById(R.id.et_password);
        // Null old values leave the fields empty. A null editKey switches the title and button to
        // add mode. Otherwise the dialog edits the entry under that key.
        if (oldName != null) {
            nameEdit.setText(oldName);
        }
        if (oldPassword != null) {
            passwordEdit.setText(oldPassword);
        }
        String dialogTitle = (editKey == null) ? "添加密码" : "编辑密码";
        String payload = (editKey == null) ? "添加" : "保存";

        DialogBuilder builder = new DialogBuilder(this);
        builder.title = dialogTitle;
        builder.view=dialogView;
        builder.positiveText=payload;
        builder.positiveListener = null;
        builder.negativeText="取消";
        builder.negativeListener=null;
        PendingItem dialog=builder.create();
        dialog.setOnShowListener(new PickerShowListener(dialog, container, recyclerView, nameEdit,passwordEdit, this, editKey));
        dialog.show();
    }

    /** 释放源文件引用 */
    public final void clearPaths() {
        // Drops every reference to the current source, temp file, export, volume set and
        // fingerprint, and marks the source as not ready.
        sourceFile = null;
        sourceUri = null;
        tempFile = null;
        exportRequest = null;
        volumeSet = null;
        sourceReady = false;
        fingerprint = null;
        lastArchiveName = null;
        lastPath = null;
    }


    public final void handlePreview(Uri uri) {
        Log.e("MainActivity", "preview route=handlePreview uri=" + describeTextDigest(uri == null ? null : uri.toString()));
        resetState2();
        previewUri = uri;

        // A password field whose text is null is read as an empty password.
        String initialPassword = passwordInput.getText() != null ? passwordInput.getText().toString() : "";

        // The progress dialog is set up before the worker thread starts, so the task always has a
        // visible dialog to update.
        dialogHelper.showProgress("正在读取目录", null);
        dialogHelper.setMessage("准备中...");
        JobController holder = createResultHolder();

        new Thread(new CompressSubmitTask(this, holder, uri, initialPassword,1)).start();
    }

}
