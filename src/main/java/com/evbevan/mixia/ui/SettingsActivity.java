/*
 * Implements the settings screen and the dialogs it opens for choosing the folders where
 * compressed and extracted files are saved. onCreate loads stored values into labels and switches,
 * hands each row to a shared listener class with its own code, and schedules an update check;
 * onResume handles permission results the user brought back and refreshes the feedback badge data.
 * Two folder pickers exist: one walks plain files under external storage, the other walks a
 * granted document tree. pickerMode (1 for compress, 2 for extract) must be set before either
 * picker opens, because both the initial folder and the save target read it. Each picker keeps its
 * state in one-element arrays shared by the listener objects that drive it.
 */
package com.evbevan.mixia.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.evbevan.mixia.R;
import com.evbevan.mixia.core.SafeFileLister;
import com.evbevan.mixia.model.UpdateInfo;
import com.evbevan.mixia.share.ShareManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.ApkInstallUtils;
import unnamed.SortOption;
import unnamed.ArchiveSession;
import unnamed.BackgroundTask2;
import unnamed.DataEntry;
import unnamed.ChooserTypeListener;
import unnamed.ClickListener;
import unnamed.DialogClickListener;
import unnamed.DialogBuilder;
import unnamed.DialogClickListener3;
import unnamed.DialogDismissListener;
import unnamed.DialogShowListener2;
import unnamed.DispatchRunnable;
import unnamed.DocumentUtils;
import unnamed.DialogKeyUtils;
import unnamed.EditorActionListener2;
import unnamed.EditorActionListener2;
import unnamed.FeedbackCallback;
import unnamed.FeedbackSubmitter;
import unnamed.FileActionClickListener;
import unnamed.FileActionHolder;
import unnamed.FileOps;
import unnamed.FilePickerCallback;
import unnamed.FileSelectionCallback;
import unnamed.FocusChangeListener;
import unnamed.ArchiveEntry2;
import unnamed.GeneralDialog;
import unnamed.ItemProvider;
import unnamed.KeyClickListener;
import unnamed.ListingResult;
import unnamed.PasswordVault;
import unnamed.PathCheckTask;
import unnamed.PathClickListener;
import unnamed.PathInputWatcher;
import unnamed.PickerShowListener;
import unnamed.Preconditions;
import unnamed.ChoosePresetClickListener;
import unnamed.SafDialogTask;
import unnamed.SafItemProvider;
import unnamed.SafPathHolder;
import unnamed.FileImportCallback;
import unnamed.SafSelectClickListener;
import unnamed.SearchScopeListener;
import unnamed.SearchTextWatcher;
import unnamed.SettingsActivityResultCallback;
import unnamed.SettingsClickListener;
import unnamed.SettingsSwitchListener;
import unnamed.SettingsTask;
import unnamed.BackNavigationTask;
import unnamed.SortComparator;
import unnamed.StorageSettings;
import unnamed.StringUtils2;
import unnamed.Toaster;
import unnamed.UpdateCheckCallback;
import unnamed.ViewClickListener;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.activity.result.ActivityResultLauncher;

public class SettingsActivity extends AppCompatActivity {
    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
    }

    /**
     * Picker target: 1 makes loadOutputConfig and applyFolder/applySafFolder use the compress
     * location, 2 the extract location; any other value makes both apply methods report failure.
     */
    public int pickerMode = 0;
    /**
     * Raised just before the document-tree chooser is launched and consumed by the next onResume,
     * which reopens the proper picker once the user returns.
     */
    public boolean awaitingDocumentTree = false;
    public boolean pendingFlag;
    public FeedbackSubmitter analyticsStore;
    public StorageSettings folderPathStore;
    public PasswordVault archivePasswordStore;
    /**
     * A separate instance from folderPathStore, used for the granted document-tree root, its tree
     * URI and the stored root display path.
     */
    public StorageSettings rootStorage;
    public TextView compressPathView;
    public TextView extractPathView;
    public TextView defaultChooserView;
    public SwitchCompat dataCollectionSwitch;
    public SwitchCompat autoInstallSwitch;
    public SwitchCompat archivePasswordCacheSwitch;
    /**
     * Raised only around programmatic setChecked calls in onResume and cleared right after, so the
     * switch listener can tell those changes apart from user taps.
     */
    public boolean suppressSwitchListener = false;

    /**
     * Consumed by the next onResume, which reads the current install permission and turns the
     * auto-install setting on or off to match it.
     */
    public boolean awaitingInstallPermission = false;

    public boolean updateAvailable;

    public TextView feedbackUnreadBadge;

    public TextView updateBadge;

    public ImageView versionArrow;

    public UpdateInfo updateInfo;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Registered in a field initializer so registration happens before the activity starts, as the
     * activity result API requires; code 0 selects this launcher's branch in the shared callback
     * class.
     */
    public final ActivityResultLauncher<Intent> storagePermissionLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new SettingsActivityResultCallback(this, 0)
            );

    /**
     * Launches the system document-tree chooser from openSafPicker; code 1 selects this launcher's
     * branch in the shared callback class.
     */
    public final ActivityResultLauncher<Intent> documentTreeLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new SettingsActivityResultCallback(this, 1)
            );

    /**
     * Returns null for null input; otherwise the canonical file, or the absolute file when
     * canonicalization throws, so the caller gets a usable path in either case.
     */
    public static File canonicalOrAbsolute(File file) {
        if (file == null) {
            return null;
        }
        try {
            return file.getCanonicalFile();
        } catch (Exception e) {
            return file.getAbsoluteFile();
        }
    }

    /** Shows or hides the loading overlay and disables the picker controls while loading. */
    public static void setLoadingState(boolean loading, View loadingOverlay, TextView emptyTv, RecyclerView rv,
            EditText currentPathEt, EditText searchEt, TextView goPathBtn, TextView upBtn, TextView searchBtn,
            TextView selectBtn) {
        // Only the path field and the go, up, sort and select buttons follow the loading flag; the
        // list, the search field and the search button are set enabled in both states. The
        // empty-state text is hidden when loading starts, but is not shown again here when it
        // ends.
        if (loadingOverlay != null) {
            loadingOverlay.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
        if (emptyTv != null && loading) {
            emptyTv.setVisibility(View.GONE);
        }
        if (rv != null) {
            rv.setEnabled(true);
        }
        boolean enabled = !loading;
        setViewEnabled(currentPathEt, enabled);
        setViewEnabled(searchEt, true);
        setViewEnabled(goPathBtn, enabled);
        setViewEnabled(upBtn, enabled);
        setViewEnabled(searchBtn, true);
        // The sort button is found through the list's root view, because it is not among the
        // parameters.
        if (rv != null && rv.getRootView() != null) {
            View sortBtn = rv.getRootView().findViewById(R.id.btn_sort);
            if (sortBtn != null) {
                setViewEnabled(sortBtn, enabled);
            }
        }
        setViewEnabled(selectBtn, enabled);
    }

    /**
     * Null views are ignored; a disabled view is drawn at 40% opacity so the state is visible as
     * well as functional.
     */
    public static void setViewEnabled(View view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0f : 0.4f);
    }

    /**
     * Keeps the document of each entry that is marked as a folder and has a document; null entries
     * and non-folder entries are skipped, and input order is kept.
     */
    public static ArrayList collectSelectedFolders(ArrayList entries) {
        ArrayList result = new ArrayList<>();
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            ArchiveEntry2 entry = (ArchiveEntry2) entries.get(i);
            DocumentFile document = entry != null ? entry.document : null;
            if (document != null && entry.isFolder) {
                result.add(document);
            }
        }
        return result;
    }

    /**
     * A count above zero hides the text; zero or a negative count shows the no-matching-folder
     * message.
     */
    public static void showSearchEmpty(TextView emptyTv, int count) {
        if (emptyTv == null) {
            return;
        }
        if (count > 0) {
            emptyTv.setVisibility(View.GONE);
            return;
        }
        emptyTv.setText(R.string.picker_search_no_folder_results);
        emptyTv.setVisibility(View.VISIBLE);
    }

    /**
     * Maps each entry's document URI string to the entry's path; entries with no document or URI
     * are skipped, and a repeated URI keeps the path of the later entry.
     */
    public static HashMap buildPathMap(ArrayList entries) {
        HashMap result = new HashMap<>();
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            ArchiveEntry2 entry = (ArchiveEntry2) entries.get(i);
            DocumentFile document = entry != null ? entry.document : null;
            if (document != null && document.getUri() != null) {
                result.put(document.getUri().toString(), entry.path);
            }
        }
        return result;
    }

    /** Returns the parent of the given folder if it is still inside external storage, otherwise null. */
    public static File parentWithinStorage(File file) {
        // Returns null for null input, for a folder outside external storage, for the storage root
        // itself, and when the parent would fall outside storage. With storage root R, the folder
        // R/Download/Music gives R/Download, while R/Download gives R and R gives null.
        if (file != null) {
            File dir = canonicalOrAbsolute(file);
            File storageRoot = Environment.getExternalStorageDirectory().getAbsoluteFile();
            if (isWithinExternalStorage(dir)) {
                boolean isRoot;
                try {
                    // Root equality is tested on canonical paths; if canonicalization throws,
                    // absolute paths are compared instead. dir cannot be null here, because
                    // isWithinExternalStorage returned true for it.
                    isRoot = dir != null && storageRoot != null
                            ? dir.getCanonicalPath().equals(storageRoot.getCanonicalPath()) : false;
                } catch (Exception e) {
                    isRoot = dir.getAbsolutePath().equals(storageRoot.getAbsolutePath());
                }
                if (!isRoot) {
                    File parent = dir.getParentFile();
                    if (parent != null && isWithinExternalStorage(parent)) {
                        return canonicalOrAbsolute(parent);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Matches the root itself or anything under the root followed by a separator, so with root R
     * the path R/a matches but a sibling named Rx does not. Canonical paths resolve symlinks and
     * .. segments; if that throws, the same test runs on absolute paths.
     */
    public static boolean isWithinExternalStorage(File file) {
        if (file != null) {
            try {
                String rootPath = Environment.getExternalStorageDirectory().getAbsoluteFile().getCanonicalPath();
                String path = file.getCanonicalPath();
                return path.equals(rootPath) || path.startsWith(rootPath + File.separator);
            } catch (Exception e) {
                String rootPath = Environment.getExternalStorageDirectory().getAbsoluteFile().getAbsolutePath();
                String path = file.getAbsolutePath();
                return path.equals(rootPath)
                        || path.startsWith(StringUtils2.builderOf(rootPath).append(File.separator).toString());
            }
        }
        return false;
    }

    /**
     * The three stores must be assigned before refreshPathLabels and refreshChooserLabel run,
     * since both read them. Each switch is set from its stored value before its listener is
     * attached, so the initial state does not fire a change.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toaster.applyWindowInsets(this, findViewById(R.id.layout_settings_root), findViewById(R.id.layout_settings_top_bar), null);
        analyticsStore = FeedbackSubmitter.getInstance(this);
        folderPathStore = StorageSettings.getInstance(this);
        archivePasswordStore = PasswordVault.getInstance(this);
        rootStorage = new StorageSettings(this);

        // Every settings row gets a SettingsClickListener with its own code; the codes distinguish
        // rows and must stay unique for each row.
        findViewById(R.id.btn_back).setOnClickListener(new SettingsClickListener(this, 0));

        compressPathView = findViewById(R.id.tv_compress_path);
        extractPathView = findViewById(R.id.tv_extract_path);
        defaultChooserView = findViewById(R.id.tv_default_chooser);
        refreshPathLabels();
        refreshChooserLabel();

        findViewById(R.id.item_compress_path).setOnClickListener(new SettingsClickListener(this, 8));
        findViewById(R.id.item_extract_path).setOnClickListener(new SettingsClickListener(this, 9));
        findViewById(R.id.item_default_chooser).setOnClickListener(new SettingsClickListener(this, 10));

        autoInstallSwitch = findViewById(R.id.switch_auto_install_apk);
        // Auto-install defaults to off, while data collection and the archive password cache
        // default to on when nothing is stored.
        autoInstallSwitch.setChecked(folderPathStore.prefs.getBoolean("auto_install_apk", false));
        autoInstallSwitch.setOnCheckedChangeListener(new SettingsSwitchListener(this, 0));

        dataCollectionSwitch = findViewById(R.id.switch_data_collection);
        dataCollectionSwitch.setChecked(analyticsStore.prefs.getBoolean("data_collection_enabled", true));
        dataCollectionSwitch.setOnCheckedChangeListener(new SettingsSwitchListener(this, 1));

        archivePasswordCacheSwitch = findViewById(R.id.switch_archive_password_cache);
        archivePasswordCacheSwitch.setChecked(archivePasswordStore.prefs.getBoolean("archive_password_cache_enabled", true));
        archivePasswordCacheSwitch.setOnCheckedChangeListener(new SettingsSwitchListener(this, 2));
        findViewById(R.id.item_clear_archive_password_cache).setOnClickListener(new SettingsClickListener(this, 2));

        findViewById(R.id.item_privacy_policy).setOnClickListener(new SettingsClickListener(this, 3));

        findViewById(R.id.item_user_agreement).setOnClickListener(new SettingsClickListener(this, 4));

        findViewById(R.id.item_delete_data).setOnClickListener(new SettingsClickListener(this, 5));

        feedbackUnreadBadge = findViewById(R.id.tv_feedback_unread_badge);

        findViewById(R.id.item_feedback).setOnClickListener(new SettingsClickListener(this, 6));

        findViewById(R.id.item_share).setOnClickListener(new SettingsClickListener(this, 7));

        TextView versionTv = findViewById(R.id.tv_version);
        try {
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            // API 28 and later read the long version code; older releases fall back to the int
            // field. The label reads as name followed by the code in parentheses.
            String code = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? String.valueOf(info.getLongVersionCode())
                    : String.valueOf(info.versionCode);
            versionTv.setText(info.versionName + " (" + code + ")");
        } catch (PackageManager.NameNotFoundException e) {
            // A fixed label is shown if the package cannot be looked up.
            versionTv.setText("1.4.1");
        }

        updateBadge = findViewById(R.id.tv_update_badge);
        versionArrow = findViewById(R.id.iv_version_arrow);
        findViewById(R.id.item_version).setOnClickListener(new SettingsClickListener(this, 1));

        // When the content root exists, the deferred work is posted to it and runs after the
        // current layout pass; without a root, the update check is started at once with a
        // callback.
        View root = findViewById(android.R.id.content);
        if (root != null) {
            root.post(new DispatchRunnable(16, this));
        } else {
            ApiClient client = ApiClient.getInstance(this);
            client.checkUpdate(new UpdateCheckCallback(this, false));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // On API 29 the document-tree picker is reopened. On releases before 30, or with all-files
        // access granted, the plain picker opens. Otherwise a toast says full storage permission
        // is missing.
        if (awaitingDocumentTree) {
            awaitingDocumentTree = false;
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                openSafPicker();
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R
                    || Environment.isExternalStorageManager()) {
                openFolderPicker();
            } else {
                Toaster.show(0, this, "未授予完整存储权限，无法选择普通目录");
            }
        }
        if (awaitingInstallPermission) {
            awaitingInstallPermission = false;
            // The switch and the stored setting are both forced to match the actual permission, so
            // declining in system settings leaves auto-install off.
            if (ApkInstallUtils.canInstallUnknownApps(this)) {
                folderPathStore.setAutoInstallApk(true);
                if (autoInstallSwitch != null) {
                    suppressSwitchListener = true;
                    autoInstallSwitch.setChecked(true);
                    suppressSwitchListener = false;
                }
                Toaster.show(0, this, "已开启自动查找安装包");
            } else {
                folderPathStore.setAutoInstallApk(false);
                if (autoInstallSwitch != null) {
                    suppressSwitchListener = true;
                    autoInstallSwitch.setChecked(false);
                    suppressSwitchListener = false;
                }
                Toaster.show(0, this, "未授予安装权限，自动查找安装包未开启");
            }
        }

        // The label is re-read on each resume because the chooser choice can be saved from a
        // dialog while the activity is in the background.
        refreshChooserLabel();

        // Each resume requests the first page of feedback history, up to 100 items, for this
        // device id; the callback receives a fresh feedback store for the response.
        FeedbackSubmitter feedbackStore = new FeedbackSubmitter(this);
        ApiClient client = ApiClient.getInstance(this);
        FeedbackCallback feedbackCallback =
                new FeedbackCallback(this, 2, feedbackStore);
        String userId = client.getDeviceId();
        client.apiService.getFeedbackHistory(userId, 1, 100).enqueue(new ApiCallback(client, feedbackCallback, 2, false));
    }

    /**
     * apply() writes asynchronously; refreshChooserLabel reads the same file and keys, so the key
     * names must stay in sync.
     */
    public final void saveChooserPrefs(int chooserType, boolean rememberChooser) {
        getSharedPreferences("chooser_prefs", MODE_PRIVATE).edit()
                .putBoolean("remember_chooser", rememberChooser)
                .putInt("chooser_type", chooserType)
                .apply();
    }

    /**
     * Item order matters to ChooserTypeListener: plain folder, then system folder, then the
     * optional reset entry, which is added only when showResetOption is true.
     */
    public final void showChooserTypeDialog(String title, boolean showResetOption) {
        ArrayList<String> items = new ArrayList<>();
        items.add("选择普通目录");
        items.add("兼容模式：系统目录");
        if (showResetOption) items.add("恢复默认");
        DialogBuilder builder = new DialogBuilder(this);
        builder.title = title;
        builder.setItems((CharSequence[]) items.toArray(new String[0]), new ChooserTypeListener(this, showResetOption));
        builder.negativeText = "取消";
        builder.negativeListener = null;
        builder.show();
    }

    public final void refreshChooserLabel() {
        SharedPreferences prefs = getSharedPreferences("chooser_prefs", MODE_PRIVATE);
        // When remembering is off, the label says the app will ask each time; otherwise
        // chooser_type 1 shows the system file manager and any other value shows the built-in
        // picker.
        boolean remember = prefs.getBoolean("remember_chooser", false);
        if (!remember) {
            defaultChooserView.setText("每次询问");
            return;
        }
        int type = prefs.getInt("chooser_type", 0);
        defaultChooserView.setText(type == 1 ? "系统文件管理器" : "内置选择器");
    }

    public final void openFolderPicker() {
        // API 29 always goes to the document-tree picker, because plain path browsing is not used
        // on that release.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            openSafPicker();
            return;
        }
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_folder_picker, null);

        EditText currentPathEt = dialogView.findViewById(R.id.tv_current_path);
        EditText searchEt = dialogView.findViewById(R.id.et_search);
        TextView goPathBtn = dialogView.findViewById(R.id.btn_go_path);
        TextView upBtn = dialogView.findViewById(R.id.btn_up);
        TextView searchBtn = dialogView.findViewById(R.id.btn_search);
        TextView selectBtn = dialogView.findViewById(R.id.btn_select_current);
        TextView sortBtn = dialogView.findViewById(R.id.btn_sort);
        TextView selectedCountTv = dialogView.findViewById(R.id.tv_selected_count);
        TextView emptyTv = dialogView.findViewById(R.id.tv_empty);
        RecyclerView rv = dialogView.findViewById(R.id.rv_folders);
        View loadingOverlay = dialogView.findViewById(R.id.layout_loading);

        // A saved path is reused only when its config has version 1 and it is a readable directory
        // inside external storage; otherwise the fallback chain below picks a start folder.
        DataEntry pick = folderPathStore.loadOutputConfig(pickerMode == 1);
        String pickPath = pick.name;
        File initialDir;
        File pickerFile;
        if (pick.version == 1 && pickPath != null && (pickerFile = new File(pickPath)).exists()
                && pickerFile.isDirectory() && pickerFile.canRead() && isWithinExternalStorage(pickerFile)) {
            initialDir = canonicalOrAbsolute(pickerFile);
        } else {
            StorageSettings store = folderPathStore;
            DataEntry tmpEntry = store.loadOutputConfig(pickerMode == 1);
            String tmpPath = tmpEntry.name;
            File tmpDir;
            // First usable folder: saved path, public Downloads, then app-specific fallbacks
            findDir: {
                // Fallback order: saved path, then public Downloads, then a loop over public
                // Downloads, app Downloads, app files and app cache, stopping at the first
                // writable one. tmpDir ends null if none qualifies or there is no context.
                if (tmpEntry.version != 1 || tmpPath == null || !StorageSettings.canWriteDirectory(tmpDir = new File(tmpPath))) {
                    tmpDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    if (!StorageSettings.canWriteDirectory(tmpDir)) {
                        Context context = store.context;
                        if (context != null) {
                            File[] candidates = {Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                                    context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), context.getFilesDir(),
                                    context.getCacheDir()};
                            for (File f : candidates) {
                                tmpDir = f;
                                if (StorageSettings.canWriteDirectory(tmpDir)) {
                                    break findDir;
                                }
                            }
                        }
                        tmpDir = null;
                    }
                }
            }
            // The fallback must also be readable and inside external storage. App files and cache
            // directories lie in internal storage, so choosing one of them still ends at the
            // storage root.
            if (tmpDir != null && tmpDir.exists() && tmpDir.isDirectory() && tmpDir.canRead()
                    && isWithinExternalStorage(tmpDir)) {
                initialDir = canonicalOrAbsolute(tmpDir);
            } else {
                // Last resort is the storage root, canonicalized only if it is a readable
                // directory; the check below still rejects it if it does not exist.
                initialDir = Environment.getExternalStorageDirectory();
                if (initialDir != null && initialDir.exists() && initialDir.isDirectory() && initialDir.canRead()) {
                    initialDir = canonicalOrAbsolute(initialDir);
                }
            }
        }

        if (initialDir == null || !initialDir.exists() || !initialDir.isDirectory()) {
            Toaster.show(0, this, "无法打开普通目录选择器");
            return;
        }
        // One-element arrays act as mutable cells shared by the listener objects built below:
        // current folder, search query, sort option, select button, a loading flag and a
        // button-state runnable. The last two holders start empty.
        final File[] curDir = {initialDir};
        final String[] safQuery = {""};
        final SortOption[] curSort = {SortOption.load(this)};
        final TextView[] selectBtnHolder = new TextView[1];
        final boolean[] loadNonce = {false};
        final Runnable[] updateBtnState = new Runnable[1];
        final ArchiveSession session = new ArchiveSession();

        rv.setLayoutManager(new LinearLayoutManager(this));
        // Fixed size and no item animator, since the whole list is replaced on each folder change.
        rv.setHasFixedSize(true);
        rv.setItemAnimator(null);

        // The holder is created before the adapter, because the adapter's own callback needs a
        // reference to the adapter; it is filled right after construction.
        FileActionHolder[] adapterHolder = new FileActionHolder[1];
        FileActionHolder adapter = new FileActionHolder(
                new FileSelectionCallback(this, session, adapterHolder, curDir, safQuery, searchEt, currentPathEt, selectedCountTv, upBtn, emptyTv, 0));
        adapterHolder[0] = adapter;
        adapter.alternateFileListener = new FileSelectionCallback(this, session, adapterHolder, curDir, safQuery, searchEt, currentPathEt, selectedCountTv, upBtn, emptyTv, 1);
        adapter.sortOrder = curSort[0] != null ? curSort[0] : SortOption.defaults();
        adapter.resort();
        rv.setAdapter(adapterHolder[0]);

        // Re-sorts the shared adapter with the option stored in curSort; the sort dialog listener
        // runs it after a choice.
        Runnable applySort = new BackgroundTask2(adapterHolder, curSort, emptyTv, 20);
        if (sortBtn != null) {
            SortOption initSort = curSort[0] != null ? curSort[0] : SortOption.defaults();
            // sortType 1 is modification time, 3 size, 4 type, and anything else name; ascending
            // adds an up arrow and descending a down arrow, so type 3 descending shows the size
            // label followed by a down arrow.
            String sortLabel = initSort.sortType == 1 ? "按修改时间"
                    : initSort.sortType == 3 ? "按文件大小"
                    : initSort.sortType == 4 ? "按文件类型" : "按文件名称";
            sortLabel += " " + (initSort.ascending ? "↑" : "↓");
            sortBtn.setText(sortLabel);
            sortBtn.setOnClickListener(new DialogClickListener3(this, curSort, sortBtn, applySort, 5));
        }

        PathInputWatcher reloadFolder = new PathInputWatcher(session, currentPathEt, selectedCountTv, upBtn, emptyTv, this, adapterHolder, curDir, safQuery);
        if (currentPathEt != null) {
            // The same submit runnable handles the editor action, a key press, focus loss and the
            // go button, so every way of committing a typed path goes through one check.
            Runnable submitPathInput = new PathCheckTask(this, currentPathEt, curDir, safQuery, searchEt, reloadFolder, 2);
            currentPathEt.setOnEditorActionListener(new EditorActionListener2(submitPathInput, 2));
            currentPathEt.setOnKeyListener(new KeyClickListener(submitPathInput, 1));
            currentPathEt.setOnFocusChangeListener(new FocusChangeListener(currentPathEt, curDir, submitPathInput, 1));
            if (goPathBtn != null) {
                goPathBtn.setOnClickListener(new ClickListener(12, submitPathInput));
            }
        }

        // The search task receives the loading overlay and the control views so it can toggle them
        // while a search runs, plus the shared holders it updates.
        Runnable doSearch = new SettingsTask(this, searchEt, session, adapterHolder, safQuery, curDir, currentPathEt, selectedCountTv, upBtn, emptyTv, loadNonce, loadingOverlay, rv, goPathBtn, searchBtn, selectBtnHolder, updateBtnState);
        if (searchBtn != null) {
            searchBtn.setOnClickListener(new ViewClickListener(doSearch, 1));
        }
        if (searchEt != null) {
            searchEt.setOnEditorActionListener(new EditorActionListener2(doSearch, 1));
        }

        PathClickListener goUp = new PathClickListener(session, currentPathEt, selectedCountTv, upBtn, emptyTv, this, adapterHolder, curDir, safQuery);

        upBtn.setOnClickListener(goUp);

        // Typing filters the current listing through the shared query cell without starting a full
        // search.
        searchEt.addTextChangedListener(new SearchTextWatcher(safQuery, adapterHolder, emptyTv, 4));

        // The first listing is filled before the dialog is shown, so it opens with content.
        refreshFolder(curDir[0], currentPathEt, selectedCountTv, upBtn, adapterHolder[0], safQuery[0], emptyTv);

        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.title = "选择普通目录";
        dialogBuilder.view = dialogView;
        // Manual dismiss with no positive listener: the dialog stays open on confirm until a later
        // handler closes it, such as the one styleActionButton installs.
        dialogBuilder.manualDismiss = true;
        dialogBuilder.positiveText = "确定";
        dialogBuilder.positiveListener = null;
        dialogBuilder.negativeText = "取消";
        dialogBuilder.negativeListener = null;

        GeneralDialog dialog = dialogBuilder.create();

        // The back-key handler shares the loading flag, folder cell and adapter, so back
        // navigation sees the same state as the buttons.
        DialogKeyUtils.attachKeyListener(new FilePickerCallback(this, loadNonce, updateBtnState, curDir, session, adapterHolder, currentPathEt, selectedCountTv, upBtn, safQuery, emptyTv), dialog);

        selectBtn.setOnClickListener(new FileActionClickListener(this, curDir, dialog, 0));

        dialog.setOnShowListener(new DialogShowListener2(this, selectBtnHolder, dialog, loadNonce, updateBtnState, curDir));

        // Dismissal hands the shared session to the dismiss listener.
        dialog.setOnDismissListener(new DialogDismissListener(session, 0));

        dialog.show();
    }

    public final void openSafPicker() {
        // Without a granted tree root, the system tree chooser is launched with read, write and
        // persistable grants, and awaitingDocumentTree makes onResume reopen this picker
        // afterwards.
        if (rootStorage == null || rootStorage.getRootDocument() == null) {
            awaitingDocumentTree = true;
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
                    | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            documentTreeLauncher.launch(intent);
            return;
        }

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_folder_picker, null);

        EditText currentPathEt = dialogView.findViewById(R.id.tv_current_path);
        EditText searchEt = dialogView.findViewById(R.id.et_search);
        TextView goPathBtn = dialogView.findViewById(R.id.btn_go_path);
        TextView upBtn = dialogView.findViewById(R.id.btn_up);
        TextView searchBtn = dialogView.findViewById(R.id.btn_search);
        TextView selectBtn = dialogView.findViewById(R.id.btn_select_current);
        TextView sortBtn = dialogView.findViewById(R.id.btn_sort);
        TextView selectedCountTv = dialogView.findViewById(R.id.tv_selected_count);
        TextView emptyTv = dialogView.findViewById(R.id.tv_empty);
        RecyclerView rv = dialogView.findViewById(R.id.rv_folders);
        View loadingOverlay = dialogView.findViewById(R.id.layout_loading);

        // The root is looked up again; if it has become unreachable, the stored root is cleared so
        // the next attempt asks for a new grant.
        DocumentFile rootFile = rootStorage.getRootDocument();
        if (rootFile == null) {
            rootStorage.clearRoot();
            Toaster.show(0, this, "无法访问已授权目录，请重新授权");
            return;
        }

        // The stored root display path is preferred; a blank or missing value is rebuilt from the
        // tree URI.
        String rootName = rootStorage.prefs.getString("root_display_path", null);
        if (rootName == null || rootName.trim().isEmpty()) {
            Uri rootUri = rootStorage.getRootTreeUri();
            rootName = Preconditions.displayPathOf(rootUri);
        }

        DataEntry compressPick = folderPathStore.loadOutputConfig(pickerMode == 1);

        DocumentFile initialFile = rootFile;
        // A saved output path with version 1 is resolved under the root; if it cannot be resolved,
        // the picker starts at the root itself.
        if (compressPick.version == 1 && compressPick.name != null) {
            DocumentFile cachedDir = Preconditions.resolvePath(rootFile, rootName, compressPick.name);
            if (cachedDir != null) {
                initialFile = cachedDir;
            }
        }

        final DocumentFile[] curFile = {initialFile};

        String initialDisplayPath = rootName;
        // The display path is rebuilt from the start folder's URI only when it differs from the
        // root; a blank result keeps the root name.
        if (initialFile.getUri() != null && rootFile.getUri() != null && !initialFile.getUri().equals(rootFile.getUri())) {
            Uri curUri = Preconditions.toTreeUri(initialFile.getUri());
            String tmpPath = Preconditions.displayPathOf(curUri);
            if (tmpPath != null && !tmpPath.trim().isEmpty()) {
                initialDisplayPath = tmpPath;
            }
        }
        final String[] curDisplayPath = {initialDisplayPath};

        final String[] safQuery = {""};
        final SortOption[] curSort = {SortOption.load(this)};
        final TextView[] selectBtnHolder = new TextView[1];
        final boolean[] loadNonce = {false};
        final Runnable[] updateBtnState = new Runnable[1];

        final ArchiveSession session = new ArchiveSession();
        // Shared among the search task, the folder click callback, the up button and the back-key
        // handler, so they all see the same list.
        ArrayList<DocumentFile> displayedSafFiles = new ArrayList<>();

        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setHasFixedSize(true);
        rv.setItemAnimator(null);

        ItemProvider[] safAdapterHolder = new ItemProvider[1];
        safAdapterHolder[0] = new ItemProvider(
                new SafItemProvider(this, session, safAdapterHolder, curFile, curDisplayPath, currentPathEt, selectedCountTv, upBtn, safQuery, emptyTv));
        // Two FileImportCallback instances are attached with different argument sets: this one for
        // entry clicks with the root name, and the later one for folder clicks with the shared
        // list.
        safAdapterHolder[0].entryClickCallback = new FileImportCallback(this, rootName, session, safAdapterHolder, curFile, curDisplayPath, safQuery, searchEt, currentPathEt, selectedCountTv, upBtn, emptyTv);
        safAdapterHolder[0].sortOrder = curSort[0] != null ? curSort[0] : SortOption.defaults();
        safAdapterHolder[0].resort();
        rv.setAdapter(safAdapterHolder[0]);

        Runnable applySortSaf = new BackgroundTask2(safAdapterHolder, curSort, emptyTv, 21);
        if (sortBtn != null) {
            SortOption initSort = curSort[0] != null ? curSort[0] : SortOption.defaults();
            String sortLabel = initSort.sortType == 1 ? "按修改时间"
                    : initSort.sortType == 3 ? "按文件大小"
                    : initSort.sortType == 4 ? "按文件类型" : "按文件名称";
            sortLabel += " " + (initSort.ascending ? "↑" : "↓");
            sortBtn.setText(sortLabel);
            sortBtn.setOnClickListener(new DialogClickListener3(this, curSort, sortBtn, applySortSaf, 5));
        }

        SafPathHolder atvSaf = new SafPathHolder(this, session, safAdapterHolder, curFile, curDisplayPath, currentPathEt, selectedCountTv, upBtn, safQuery, emptyTv);

        if (currentPathEt != null) {
            // Editor action, key press and the go button all commit the typed path through this
            // runnable, which resolves it against the root and root name.
            Runnable submitSafPath = new PathInputWatcher(this, currentPathEt, curDisplayPath, rootFile, rootName, curFile, safQuery, searchEt, atvSaf);
            currentPathEt.setOnEditorActionListener(new EditorActionListener2(submitSafPath, 3));
            currentPathEt.setOnKeyListener(new KeyClickListener(submitSafPath, 2));
            if (goPathBtn != null) {
                goPathBtn.setOnClickListener(new ClickListener(13, submitSafPath));
            }
        }

        Runnable doSearchSaf = new SafDialogTask(this, searchEt, session, safAdapterHolder, safQuery, curFile, curDisplayPath, currentPathEt, selectedCountTv, upBtn, emptyTv, loadNonce, loadingOverlay, rv, goPathBtn, searchBtn, selectBtnHolder, updateBtnState, displayedSafFiles, rootFile, rootName);
        if (searchBtn != null) {
            searchBtn.setOnClickListener(new ViewClickListener(doSearchSaf, 1));
        }
        if (searchEt != null) {
            searchEt.setOnEditorActionListener(new EditorActionListener2(doSearchSaf, 1));
        }

        safAdapterHolder[0].folderClickCallback = new FileImportCallback(this, session, safAdapterHolder, displayedSafFiles, curFile, curDisplayPath, safQuery, searchEt, currentPathEt, selectedCountTv, upBtn, emptyTv);

        upBtn.setOnClickListener(new ChoosePresetClickListener(this, displayedSafFiles, session, safAdapterHolder, curFile, curDisplayPath, currentPathEt, selectedCountTv, upBtn, safQuery, emptyTv));

        searchEt.addTextChangedListener(new SearchTextWatcher(safQuery, safAdapterHolder, emptyTv, 5));

        // The first listing is filled before the dialog is shown, matching the plain picker.
        refreshSafFolder(curFile[0], curDisplayPath[0], currentPathEt, selectedCountTv, upBtn, safAdapterHolder[0], safQuery[0], emptyTv);

        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.title = "选择普通目录";
        dialogBuilder.view = dialogView;
        dialogBuilder.manualDismiss = true;
        dialogBuilder.positiveText = "确定";
        dialogBuilder.positiveListener = null;
        dialogBuilder.negativeText = "取消";
        dialogBuilder.negativeListener = null;

        GeneralDialog dialog = dialogBuilder.create();

        DialogKeyUtils.attachKeyListener(new BackNavigationTask(loadNonce, updateBtnState, displayedSafFiles, upBtn, 3), dialog);

        selectBtn.setOnClickListener(new SafSelectClickListener(this, curFile, curDisplayPath, dialog, 0));

        dialog.setOnShowListener(new PickerShowListener(this, selectBtnHolder, dialog, loadNonce, updateBtnState, curFile, curDisplayPath));

        // Code 1 marks the document-tree picker, while the plain picker passes 0.
        dialog.setOnDismissListener(new DialogDismissListener(session, 1));
        dialog.show();
    }

    public final void refreshFolder(File folder, EditText currentPathEt, TextView selectedCountTv, TextView upBtn, FileActionHolder adapter, String safQuery, TextView emptyTv) {
        // The cursor is moved to the end so a long path shows its last segments in the field.
        currentPathEt.setText(folder.getAbsolutePath());
        currentPathEt.setSelection(currentPathEt.getText().length());
        selectedCountTv.setText("当前目录将作为输出位置");

        // Up is enabled only when parentWithinStorage finds a parent, so it is disabled at the
        // storage root and outside storage.
        boolean hasParent = parentWithinStorage(folder) != null;
        upBtn.setEnabled(hasParent);
        upBtn.setAlpha(hasParent ? 1.0f : 0.4f);

        // Only folders are listed; listing.status drives the empty-state message below.
        ListingResult listing = SafeFileLister.listFolders(folder, false, false);
        adapter.setFolders(listing.folders);
        adapter.setFilter(safQuery);

        File storageRoot = Environment.getExternalStorageDirectory().getAbsoluteFile();
        try {
            Gson gson = FileOps.GSON;
            boolean isAtRoot = false;
            // Recent folders are shown only at the storage root with an empty query; any failure
            // while computing them falls back to an empty recents list.
            if (storageRoot != null && (safQuery == null || safQuery.trim().isEmpty())) {
                String rootKey = FileOps.pathKey(storageRoot);
                String folderKey = FileOps.pathKey(folder);
                isAtRoot = rootKey != null && rootKey.equals(folderKey);
            }
            if (isAtRoot) {
                adapter.setRecents(FileOps.recentFolders(this, storageRoot));
            } else {
                adapter.setRecents(Collections.emptyList());
            }
        } catch (Exception e) {
            adapter.setRecents(Collections.emptyList());
        }

        if (emptyTv != null) {
            // With nothing visible, status 2 shows the permission error, 3 the read failure, and
            // any other status the empty-folder text.
            int count = adapter.getVisibleCount();
            int status = listing.status;
            if (count > 0) {
                emptyTv.setVisibility(View.GONE);
            } else {
                emptyTv.setText(status == 2 ? R.string.picker_error_permission
                        : status == 3 ? R.string.picker_error_read_failed
                        : R.string.picker_empty_folder);
                emptyTv.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void refreshSafFolder(DocumentFile folder, String displayPath, EditText currentPathEt, TextView selectedCountTv, TextView upBtn, ItemProvider adapter, String safQuery, TextView emptyTv) {
        currentPathEt.setText(displayPath);
        currentPathEt.setSelection(currentPathEt.getText().length());
        selectedCountTv.setText("当前目录将作为输出位置");

        // Up is enabled when the display path differs from the stored root display path; with no
        // stored root path, any non-null display path enables it.
        boolean belowRoot = displayPath != null && rootStorage != null && !displayPath.equals(rootStorage.prefs.getString("root_display_path", null));
        upBtn.setEnabled(belowRoot);
        upBtn.setAlpha(belowRoot ? 1.0f : 0.4f);

        ArrayList<DocumentFile> files = new ArrayList<>();
        // Only readable subfolders are kept, then sorted with SortComparator(17). If listing
        // throws, a toast is shown and any folders already gathered stay unsorted.
        if (folder != null && folder.isDirectory() && folder.canRead()) {
            try {
                for (DocumentFile f : DocumentUtils.listChildren(folder, "load settings SAF folders")) {
                    if (f != null && f.isDirectory() && f.canRead()) {
                        files.add(f);
                    }
                }
                Collections.sort(files, new SortComparator(17));
            } catch (Exception e) {
                Toaster.show(0, this, "无法读取已授权目录内容");
            }
        }
        adapter.setFolders(files);
        adapter.setFilter(safQuery);

        Uri rootUri = rootStorage != null ? rootStorage.getRootTreeUri() : null;
        String rootName = rootStorage != null ? rootStorage.prefs.getString("root_display_path", null) : null;
        // Same root-name fallback as in openSafPicker: a blank stored value is rebuilt from the
        // tree URI.
        if (rootName == null || rootName.trim().isEmpty()) {
            rootName = Preconditions.displayPathOf(rootUri);
        }
        DocumentFile rootFile = rootStorage != null ? rootStorage.getRootDocument() : null;

        boolean isAtRoot = false;
        try {
            Gson gson = FileOps.GSON;
            // At root is tested on normalized paths and only with an empty query, so searches
            // never show recents.
            if (safQuery == null || safQuery.trim().isEmpty()) {
                String localRootPath = Preconditions.normalizePath(rootName);
                String localCurPath = Preconditions.normalizePath(displayPath);
                isAtRoot = (localRootPath != null && localRootPath.equals(localCurPath));
            }

            if (isAtRoot) {
                adapter.setRecents(FileOps.recentSafFolders(this, rootFile, rootName, rootUri));
            } else {
                adapter.setRecents(Collections.emptyList());
            }
        } catch (Exception e) {
            adapter.setRecents(Collections.emptyList());
        }

        if (emptyTv != null) {
            // Unlike the plain picker, the message is the empty-folder text in every case.
            emptyTv.setVisibility(adapter.getVisibleCount() != 0 ? View.GONE : View.VISIBLE);
            emptyTv.setText(R.string.picker_empty_folder);
        }
    }

    public final void showSearchScopeDialog(String displayPath, Runnable onCurrent, Runnable onGlobal) {
        // A blank first argument shows the no-query toast and opens no dialog; otherwise item 0
        // runs onCurrent and item 1 runs onGlobal through the listener.
        if (displayPath == null || displayPath.trim().isEmpty()) {
            Toaster.show(0, this, getString(R.string.picker_search_no_query));
            return;
        }
        DialogBuilder builder = new DialogBuilder(this);
        builder.title = getString(R.string.picker_search_scope_title);
        builder.message = getString(R.string.picker_search_scope_message);
        builder.setItems(new CharSequence[]{getString(R.string.picker_search_current), getString(R.string.picker_search_global)},
                new SearchScopeListener(onCurrent, onGlobal, 1));
        builder.negativeText = getString(R.string.btn_cancel);
        builder.negativeListener = null;
        builder.show();
    }

    public final void refreshPathLabels() {
        // true asks the store for the compress label and false for the extract label.
        compressPathView.setText(folderPathStore.getOutputLabel(true));
        extractPathView.setText(folderPathStore.getOutputLabel(false));
    }

    public final void showDocument(int rawResId, String title) {
        String html;
        try {
            // Reads the raw resource line by line as UTF-8, adding a newline after each line. Any
            // Throwable, including a missing resource, replaces the content with a short fallback
            // page.
            InputStream is = getResources().openRawResource(rawResId);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) sb.append(line).append("\n");
            reader.close();
            html = sb.toString();
        } catch (Throwable t) {
            html = "<html><body><p>无法加载文档内容</p></body></html>";
        }

        FrameLayout container = new FrameLayout(this);
        WebView webView = new WebView(this);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // A null base URL loads the HTML as inline data, and the encoding is set both on the
        // settings and in the call.
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

        // 420dp converted to pixels for the current density; at density 2.0 this gives 840px,
        // which fixes the WebView height inside the dialog.
        int heightPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 420f,
                getResources().getDisplayMetrics());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, heightPx);
        container.addView(webView, lp);

        DialogBuilder builder = new DialogBuilder(this);
        builder.title = title;
        builder.view = container;
        builder.positiveText = "关闭";
        builder.positiveListener = null;
        builder.show();
    }

    /** Enables the dialog's positive button and routes its clicks to the given action. */
    public final void styleActionButton(GeneralDialog dialog, boolean[] loadNonce, Runnable onConfirm) {
        // Does nothing when the dialog has no positive button; otherwise the button is recolored
        // and enabled, and its clicks go through DialogClickListener with the shared loading flag
        // and the confirm action.
        TextView positiveButton = dialog.positiveButton;
        if (positiveButton == null) {
            return;
        }
        positiveButton.setTextColor(ContextCompat.getColor(this, R.color.link));
        positiveButton.setEnabled(true);
        positiveButton.setAlpha(1.0f);
        positiveButton.setOnClickListener(new DialogClickListener(loadNonce, onConfirm, dialog, 1));
    }

    public final boolean applySafFolder(DocumentFile folder, String displayPath) {
        // The folder must be a readable directory, and its URI must convert to a tree URI; a blank
        // display path is then rebuilt from that URI.
        if (folder != null && folder.isDirectory() && folder.canRead()) {
            Uri uri = Preconditions.toTreeUri(folder.getUri());
            if (uri == null) {
                Toaster.show(0, this, "选择的普通目录不可用，请选择其他位置");
                return false;
            }
            if (displayPath == null || displayPath.trim().isEmpty()) {
                displayPath = Preconditions.displayPathOf(uri);
            }
            int mode = pickerMode;
            boolean saved;
            // Mode 1 saves the compress location and mode 2 the extract location, both with the
            // display path as label and path. Other modes count as failure and show the failure
            // toast.
            if (mode == 1) {
                saved = folderPathStore.setOutputLocation(displayPath, displayPath, uri, StorageSettings.COMPRESS);
                if (saved) {
                    Toaster.show(0, this, "压缩文件保存位置已更新为普通目录");
                }
            } else if (mode == 2) {
                saved = folderPathStore.setOutputLocation(displayPath, displayPath, uri, StorageSettings.EXTRACT);
                if (saved) {
                    Toaster.show(0, this, "解压文件保存位置已更新为普通目录");
                }
            } else {
                saved = false;
            }
            if (!saved) {
                Toaster.show(0, this, "设置失败，请选择其他位置");
                return false;
            }
            // After saving, uri is reassigned to the root tree URI, so the recent entry records
            // the root with the chosen folder and its display path.
            if (rootStorage != null) {
                uri = rootStorage.getRootTreeUri();
            }
            String rootName = null;
            if (rootStorage != null) {
                rootName = rootStorage.prefs.getString("root_display_path", null);
            }
            FileOps.addRecentSafFolder(this, uri, rootName == null || rootName.trim().isEmpty() ? Preconditions.displayPathOf(uri) : rootName, folder, displayPath);
            refreshPathLabels();
            return true;
        }
        Toaster.show(0, this, "选择的普通目录不可用，请选择其他位置");
        return false;
    }

    public final boolean applyFolder(File folder) {
        // Requires a writable directory. The absolute path is stored as both label and path with
        // no URI, which marks a plain-file location rather than a tree one.
        if (folder != null && StorageSettings.canWriteDirectory(folder)) {
            String absolutePath = folder.getAbsolutePath();
            int mode = pickerMode;
            boolean saved;
            if (mode == 1) {
                saved = folderPathStore.setOutputLocation(absolutePath, absolutePath, null, StorageSettings.COMPRESS);
                if (saved) {
                    Toaster.show(0, this, "压缩文件保存位置已更新为普通目录");
                }
            } else if (mode == 2) {
                saved = folderPathStore.setOutputLocation(absolutePath, absolutePath, null, StorageSettings.EXTRACT);
                if (saved) {
                    Toaster.show(0, this, "解压文件保存位置已更新为普通目录");
                }
            } else {
                saved = false;
            }
            if (!saved) {
                Toaster.show(0, this, "设置失败，请选择其他位置");
                return false;
            }
            // The folder is recorded as recent only after a successful save, and the labels are
            // refreshed so the settings rows show the new path.
            FileOps.addRecentFolder(this, folder);
            refreshPathLabels();
            return true;
        }
        Toaster.show(0, this, "选择的普通目录不可用，请选择其他位置");
        return false;
    }

}
