package com.evbevan.mixia;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.textfield.TextInputEditText;
import com.evbevan.mixia.core.SafeFileLister;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import unnamed.ActionController;
import unnamed.ActivityTask;
import unnamed.ApiFactory;
import unnamed.ApkSourceInfo;
import unnamed.ApkUtils;
import unnamed.ArchiveEntry;
import unnamed.ArchiveRequest;
import unnamed.ArchiveVolumeUtils;
import unnamed.CallbackAdapter;
import unnamed.ChoiceTask;
import unnamed.ClickListener;
import unnamed.DataEntry;
import unnamed.DeferredTask2;
import unnamed.DialogBuilder;
import unnamed.DialogShowListener2;
import unnamed.DialogTask;
import unnamed.DialogUtils;
import unnamed.DismissCleanupListener;
import unnamed.EmptyStateUpdater;
import unnamed.EntryHolder;
import unnamed.EntryModel;
import unnamed.ExportRequest;
import unnamed.FileItemClickListener3;
import unnamed.FileRelocateTask;
import unnamed.FolderZipper;
import unnamed.HostCallbacks;
import unnamed.IconLoaderTask;
import unnamed.JobController;
import unnamed.KeystoreCrypto;
import unnamed.ListResult;
import unnamed.ListState;
import unnamed.PathJoiner;
import unnamed.PendingItem;
import unnamed.PickerAction;
import unnamed.PickerListener;
import unnamed.PickerSetup;
import unnamed.PreviewSession;
import unnamed.PreviewState;
import unnamed.RefreshRunnable;
import unnamed.ScanTask;
import unnamed.SearchTextWatcher;
import unnamed.SelectionClickListener;
import unnamed.SortOption;
import unnamed.StorageSettings;
import unnamed.StringFormats;
import unnamed.TempArtifactManager;
import unnamed.TempFileUtils;
import unnamed.x2;

/**
 * Covers the file, folder and document pickers, the thumbnail loading, the
 * archive name and path helpers, and the choice of a writable output target.
 */
public class MainActivity extends AppCompatActivity implements HostCallbacks {
    public static String cachedPassword;
    public StorageSettings storageHelper;
    public SharedPreferences prefs;
    public KeystoreCrypto archiveReader;
    public Dialog dialog;
    public Uri pickedUri = null;
    public File tempFile = null;
    public EntryHolder currentEntry = null;
    public ScanTask fileAdapter;
    public TextInputEditText passwordInput;
    public ImageView iconView;
    public ImageView iconImage;
    public StorageSettings archiveEntry;
    public JobController archiveSession;

    public int pendingPickerOp = 1;
    public final x2 chooseDirLauncher;
    public final x2 folderPicker;

    public static void fetchAnnouncements(MainActivity activity) {
        ApiFactory factory = ApiFactory.getInstance(activity);
        ActivityTask task = new ActivityTask(activity, 4);
        factory.service.getAnnouncements().enqueue(new CallbackAdapter(5, task));
    }

    public static void loadThumbnail(MainActivity activity, ImageView imageView,
                                     ArchiveEntry entry) {
        long size = entry.size;
        if (entry.directory) {
            TempFileUtils.setTaggedImage(imageView, null, R.drawable.ic_folder);
            return;
        }
        String display = normalizeEntryPath(entry.path);
        String lastSeg = lastPathSegment(display);
        // The file type is taken from the last path segment when there is one, else from the whole
        // normalized path.
        String nameForType = (lastSeg != null ? lastSeg : display);

        int cat = ApkUtils.getFileCategory(nameForType);
        // Only categories 1, 2, 4 and 5 go on towards a content preview. Every other category gets
        // a name-based icon with no content token.
        if (cat != 1 && cat != 2 && cat != 4 && cat != 5) {
            ApkUtils.loadIcon(imageView, nameForType, null, null);
            return;
        }
        // Media entries of categories 4 and 5 over 50 MB get no preview
        int category = ApkUtils.getFileCategory(nameForType);
        if (category == 4 || category == 5) {
            // The limit is 50 * 1024 * 1024 = 52,428,800 bytes, computed in long arithmetic.
            if (size > 50L * 1024L * 1024L) {
                ApkUtils.loadIcon(imageView, null, null, null);
                return;
            }
        }
        PreviewState top = activity.getTopSession();
        // Without a top preview session there is no archive to read from, so only the name-based
        // icon is shown.
        if (top == null) {
            ApkUtils.loadIcon(imageView, nameForType, null, null);
            return;
        }
        String sigPart = top.signature;
        File af = top.archiveFile;
        // When the session has no signature, one is built from path, length and modification time,
        // so a rewritten archive gets a new cache key, e.g. "/sdcard/a.zip:2048:1700000000000".
        if (TextUtils.isEmpty(sigPart) && af != null) {
            sigPart = af.getAbsolutePath() + ":" + af.length() + ":" + af.lastModified();
        }
        final PreviewSession session = top.session;
        String passwordPart = top.password == null ? "" : top.password;
        Handler mainHandler = TempFileUtils.mainHandler;
        // The icon cache key joins archive identity, normalized entry path and entry size. The
        // same entry name in two archives, or after a size change, never shares a key. The
        // password is not part of the key.
        String contentToken = "archive:" + (sigPart != null ? sigPart : "") + ":"
                + display + ":" + size;
        ApkUtils.loadIcon(imageView, nameForType, contentToken,
                new IconLoaderTask(activity, af, session, top, passwordPart, display, 2));
    }

    public static void openDocumentPicker(MainActivity activity) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");
        // Several documents may be picked at once. The persistable grant flag is requested along
        // with read access.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // The MIME list names the directory document type alongside every type.
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"*/*", "vnd.android.document/directory"});
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.folderPicker.n1(intent);
    }

    public static void showSearchEmptyState(TextView emptyView, int itemCount) {
        if (emptyView == null) return;
        if (itemCount > 0) {
            emptyView.setVisibility(View.GONE);
            return;
        }
        emptyView.setText(R.string.picker_search_no_results);
        emptyView.setVisibility(View.VISIBLE);
    }

    public static void showPickerEmptyState(TextView emptyView, int itemCount, int listResult) {
        if (emptyView == null) return;
        if (itemCount > 0) {
            emptyView.setVisibility(View.GONE);
            return;
        }
        int textRes;
        // Any status other than 2 or 3, including success, shows the empty-directory text.
        if (listResult == 2) {
            textRes = R.string.picker_error_permission;
        } else if (listResult == 3) {
            textRes = R.string.picker_error_read_failed;
        } else {
            textRes = R.string.picker_empty_directory;
        }
        emptyView.setText(textRes);
        emptyView.setVisibility(View.VISIBLE);
    }

    public static File pickFirstFile(int typeIndex, ArrayList<File> volumes) {
        // A typeIndex of 0 or an empty volume list gives null. Sorting works on a copy, so the
        // caller's list order is untouched.
        if (!volumes.isEmpty() && typeIndex != 0) {
            ArrayList<File> sorted = new ArrayList<>(volumes);
            ArchiveVolumeUtils.sortVolumes(sorted, typeIndex);
            if (!sorted.isEmpty()) return sorted.get(0);
            return null;
        }
        return null;
    }

    public static void updateSelectionLabels(File currentDir, TextView selectedCountView,
                                             TextView selectAllButton, TextView selectCurrentButton,
                                             EntryModel adapter, Set<String> selectedItems) {
        int fileCount = 0;
        int dirCount = 0;
        // Directory status is read from the file system at call time. A selected path that no
        // longer exists counts as a file.
        for (String p : selectedItems) {
            if (new File(p).isDirectory()) dirCount++;
            else fileCount++;
        }
        selectedCountView.setText("已选: " + fileCount + " 个文件, " + dirCount + " 个文件夹");
        selectAllButton.setText(adapter.isAllSelected() ? "取消全选" : "全选");
        selectCurrentButton.setText(selectedItems.contains(currentDir.getAbsolutePath())
                ? "取消当前目录" : "选当前目录");
    }

    public static void refreshPickerState(File currentDir, TextView currentPathView,
                                          TextView selectedCountView, TextView upButton,
                                          TextView selectAllButton, TextView selectCurrentButton,
                                          EntryModel adapter, Set<String> selectedItems,
                                          String query, TextView emptyView) {
        currentPathView.setText(currentDir.getAbsolutePath());
        // The up button is only usable when there is a parent to go to
        File root = resolveStorageParent(currentDir);
        boolean canGoUp = root != null;
        upButton.setEnabled(canGoUp);
        upButton.setAlpha(canGoUp ? 1.0f : 0.4f);

        ListResult result = SafeFileLister.listDirectory(currentDir, true, true);
        int listResult = result.status;
        adapter.setEntries(result.files);
        adapter.setQuery(query);

        boolean dirAccessible = false;
        // Only status 1 combined with canRead counts as accessible. A SecurityException leaves the
        // directory inaccessible.
        if (listResult == 1) {
            try { dirAccessible = currentDir.canRead(); } catch (SecurityException ignored) {}
        }
        setEnabledWithAlpha(selectCurrentButton, dirAccessible);
        // Select-all also needs the adapter to be in multi-select mode.
        setEnabledWithAlpha(selectAllButton, dirAccessible && adapter.multiSelect);

        updateSelectionLabels(currentDir, selectedCountView, selectAllButton, selectCurrentButton,
                adapter, selectedItems);
        if (emptyView != null) {
            // The list status is passed on so the empty message tells a permission error (2) or
            // read failure (3) from an empty folder.
            showPickerEmptyState(emptyView, adapter.getVisibleCount(), listResult);
        }
    }

    public static void updateDocumentSelection(ApkSourceInfo dir, String currentPath,
                                               TextView selectedCountView, TextView selectAllButton,
                                               TextView selectCurrentButton, EntryModel adapter,
                                               Set<String> selectedItems, boolean noFileMode) {
        // A null selection set counts as zero. Every view and the adapter may be null and is then
        // skipped.
        int count = (selectedItems != null) ? selectedItems.size() : 0;
        if (selectedCountView != null) {
            selectedCountView.setText("已选: " + count + "项");
        }
        if (selectAllButton != null && adapter != null) {
            selectAllButton.setText(adapter.isAllSelected() ? "取消全选" : "全选");
        }
        if (selectCurrentButton != null) {
            // Selecting the current directory is only offered in noFileMode with a resolved
            // directory.
            boolean canSelect = noFileMode && dir != null;
            selectCurrentButton.setEnabled(canSelect);
            selectCurrentButton.setAlpha(canSelect ? 1.0f : 0.4f);
            if (canSelect) {
                // The tree URI string is the selection key when present, else currentPath. It must
                // match how entries were put into selectedItems.
                String path = dir.getUri() != null ? dir.getUri().toString() : currentPath;
                boolean inSel = path != null && selectedItems != null && selectedItems.contains(path);
                selectCurrentButton.setText(inSel ? "取消选当前目录" : "选当前目录");
            } else {
                selectCurrentButton.setEnabled(false);
                selectCurrentButton.setAlpha(0.4f);
            }
        }
    }

    public static void showFilePicker(MainActivity activity) {
        if (!needsStorageAccess()) {
            // From API 29 the dialog opens without the checkStoragePermission(2) call. Below that,
            // the dialog opens only when that call returns true.
            if (Build.VERSION.SDK_INT >= 29 || activity.checkStoragePermission(2)) {
                EntryModel[] adapterHolder = new EntryModel[1];
                View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_file_picker, null);

                EditText searchField = contentView.findViewById(R.id.tv_current_path);
                TextView searchButton = contentView.findViewById(R.id.btn_go_path);
                TextView selectedCountView = contentView.findViewById(R.id.tv_selected_count);
                TextView upButton = contentView.findViewById(R.id.btn_up);
                TextView selectCurrentButton = contentView.findViewById(R.id.btn_select_current);
                TextView selectAllButton = contentView.findViewById(R.id.btn_select_all);
                TextView sortButton = contentView.findViewById(R.id.btn_sort);
                EditText searchInput = contentView.findViewById(R.id.et_search);
                TextView searchBtn = contentView.findViewById(R.id.btn_search);
                TextView emptyView = contentView.findViewById(R.id.tv_empty);
                RecyclerView recyclerView = contentView.findViewById(R.id.rv_files);
                View loadingView = contentView.findViewById(R.id.layout_loading);

                HashSet<String> selectedItems = new HashSet<>();
                File[] category = {Environment.getExternalStorageDirectory()};
                String[] searchQuery = {""};

                SortOption[] sortOptions = activity.buildFeatures();

                ActionController scanLock = new ActionController();
                ActionController adapterLock = new ActionController();
                // One-element arrays let listener objects built before the adapter, dialog or scan
                // task share those values and see them once assigned.
                boolean[] scanCancel = {false};
                TextView[] scanTextViewRef = new TextView[1];
                Runnable[] scanRef = new Runnable[1];
                PendingItem[] dialogRef = new PendingItem[1];
                Runnable[] searchRef = new Runnable[1];

                recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                recyclerView.setHasFixedSize(true);
                recyclerView.setItemAnimator(null);

                FileItemClickListener3 listener = new FileItemClickListener3(activity, dialogRef,
                        selectedItems, scanRef, category, selectedCountView, selectAllButton,
                        selectCurrentButton, adapterHolder);

                EntryModel adapter = new EntryModel(selectedItems,
                        new IconLoaderTask(adapterLock, adapterHolder, category, searchQuery,
                                searchInput, scanRef, 1), null, listener,
                        new PickerAction(1, selectedCountView, selectAllButton,
                                selectCurrentButton, activity, selectedItems, adapterHolder, category),
                        true, true);
                // This must be set before setAdapter below and before the first scan, because the
                // adapter's own callbacks read adapterHolder[0].
                adapterHolder[0] = adapter;
                adapter.extra = new PickerListener(activity, adapterLock,
                        adapterHolder, category, searchQuery, searchInput, scanRef, 1);

                adapter.setSortOrder(sortOptions[0]);
                recyclerView.setAdapter(adapterHolder[0]);

                scanRef[0] = new DeferredTask2(activity, adapterLock, adapterHolder, category,
                        searchField, selectedCountView, upButton, selectAllButton, selectCurrentButton,
                        searchButton, searchInput, recyclerView, loadingView, emptyView,
                        selectedItems, searchQuery, scanLock, scanCancel, scanTextViewRef, 1);

                EmptyStateUpdater updater = new EmptyStateUpdater(adapterHolder, emptyView, 2);
                activity.bindSortButton(sortButton, sortOptions,
                        new DialogTask(adapterHolder, sortOptions, updater, 13));

                FileRelocateTask relocateTask = new FileRelocateTask(activity, category, scanRef, 1);
                activity.bindInputListeners(searchField, searchButton, category, searchInput, searchQuery, scanRef[0]);

                PickerSetup pickerSetup = new PickerSetup(activity, searchInput, adapterLock,
                        adapterHolder, searchQuery, scanRef, scanLock, scanCancel, loadingView,
                        emptyView, recyclerView, searchField, searchButton, upButton, selectAllButton,
                        selectCurrentButton, searchBtn, scanTextViewRef, searchRef, category, selectedCountView,
                        selectedItems, 1);
                setupSubmitListeners(searchInput, searchBtn, pickerSetup);

                upButton.setOnClickListener(new ClickListener(9, relocateTask));

                selectAllButton.setOnClickListener(new SelectionClickListener(1, selectedCountView,
                        selectAllButton, selectCurrentButton, activity, selectedItems, adapterHolder, category));

                SelectionClickListener selectListener = new SelectionClickListener(activity, category,
                        selectedItems, selectedCountView, selectAllButton, selectCurrentButton, adapterHolder);
                selectCurrentButton.setOnClickListener(selectListener);

                selectAllButton.setOnClickListener(new SelectionClickListener(3,
                        selectedCountView, selectAllButton, selectCurrentButton, activity,
                        selectedItems, adapterHolder, category));

                searchInput.addTextChangedListener(new SearchTextWatcher(searchQuery, adapterHolder, updater, 3));

                DialogBuilder dialogBuilder = new DialogBuilder(activity);
                dialogBuilder.title = "选择文件和文件夹";
                dialogBuilder.contentView = contentView;
                dialogBuilder.cancelable = true;
                dialogBuilder.positiveText = "确定";
                dialogBuilder.positiveListener = null;
                dialogBuilder.negativeText = "取消";
                dialogBuilder.negativeListener = null;
                PendingItem dialog = dialogBuilder.build();

                // FileItemClickListener3 got dialogRef before the dialog existed. It sees the
                // dialog only from here on.
                dialogRef[0] = dialog;

                DialogUtils.attachKeyListener(new ChoiceTask(activity, scanCancel, searchRef, category,
                        relocateTask, 4), dialog);

                dialog.setOnShowListener(new DialogShowListener2(activity, dialog,
                        scanTextViewRef, scanCancel, searchRef, selectedItems, 1));

                dialog.setOnDismissListener(new DismissCleanupListener(scanLock, 1, adapterLock));
                dialog.show();

                // The first listing starts only after the adapter, all listeners and the dialog
                // are in place.
                scanRef[0].run();
                return;
            }
        } else if (needsStorageAccess()) {
            StorageSettings pref = activity.archiveEntry;
            if (pref != null) {
                Uri saved = pref.getRootTreeUri();
                ApkSourceInfo existing;
                if (saved != null) {
                    // A saved tree URI that fails to resolve, including by exception, is treated
                    // as if no root was saved.
                    try {
                        existing = ApkSourceInfo.fromTreeUri(pref.context, saved);
                    } catch (Exception e) {
                        existing = null;
                    }
                } else {
                    existing = null;
                }
                if (existing != null) {
                    // Op 2 is recorded before runPendingPicker is called.
                    activity.pendingPickerOp = 2;
                    activity.runPendingPicker();
                    return;
                }
            }
            // The tree picker is opened when there is no settings object or no usable saved root.
            activity.openTreePicker(2);
        }
    }

    public static void grantFileUris(ArchiveRequest svc, ArrayList<File> files) {
        // Nothing is tracked for an empty list or when no TempArtifactManager instance exists.
        // Null entries are skipped.
        if (files.isEmpty()) {
            return;
        }
        TempArtifactManager temp = TempArtifactManager.instance;
        if (temp == null) {
            return;
        }

        int size = files.size();
        for (int i = 0; i < size; i++) {
            File af = files.get(i);
            if (af == null) {
                continue;
            }
            temp.track(af, svc.targetKey, af.isDirectory());
        }
    }

    public static String stripArchiveExtension(String name) {
        // A null or blank name yields the fixed fallback literal instead of an empty result.
        if (name == null || name.trim().isEmpty()) {
            return "\u89e3\u538b";
        }
        String result = name.trim();
        // 移除分卷后缀 .7z.001 / .zip.001 / .rar.001
        result = result.replaceAll("\\.(7z|zip|rar)\\.\\d{3}$", "");
        // The lowercase copy is only used for matching. Cuts are taken from result, so the
        // caller's casing is kept.
        String lower = result.toLowerCase(java.util.Locale.getDefault());
        String[] compoundExts = {".tar.gz", ".tar.bz2", ".tar.xz", ".tar.zst", ".tar.zstd",
                ".tgz", ".tbz2", ".tbz", ".txz", ".tzst"};
        // Compound extensions are tested before single ones so "a.tar.gz" becomes "a", not
        // "a.tar". The early return means nothing further is stripped.
        for (String ext : compoundExts) {
            if (lower.endsWith(ext)) {
                return result.substring(0, result.length() - ext.length());
            }
        }
        String[] singleExts = {".7z", ".zip", ".rar", ".tar", ".gz", ".bz2",
                ".xz", ".zst", ".zstd", ".lz4", ".iso", ".cab", ".lzh", ".arj", ".wim"};
        for (String ext : singleExts) {
            // At most one single extension is removed: "a.gz.zip" becomes "a.gz".
            if (lower.endsWith(ext)) {
                result = result.substring(0, result.length() - ext.length());
                break;
            }
        }
        return result;
    }

    /**
     * Entries are grouped per normalized directory in insertion order. A repeated path replaces
     * the value but keeps its original position.
     */
    public static void putNestedEntry(ListState state, String normDir, ArchiveEntry full) {
        HashMap entriesByDir = state.entriesByDir;
        LinkedHashMap map = (LinkedHashMap) entriesByDir.get(normDir);
        if (map == null) {
            map = new LinkedHashMap<>();
            entriesByDir.put(normDir, map);
        }
        map.put(full.path, full);
    }

    public static String joinPath(String base, String name) {
        // A blank name returns base unchanged, even null. A blank base returns name. A trailing
        // "/" on base is not doubled: ("a/", "b") gives "a/b".
        if (name != null && !name.trim().isEmpty()) {
            if (base != null && !base.trim().isEmpty()) {
                if (base.endsWith("/")) {
                    return base.concat(name);
                }
                return PathJoiner.join(base, "/", name);
            }
            return name;
        }
        return base;
    }

    public static String formatFileSize(long size) {
        // Thresholds and divisors are powers of 1024: 1536 gives "1.5 KB" and 1,572,864 gives "1.5
        // MB". GB uses two decimals, and the default locale sets the decimal separator.
        if (size < 1024L) {
            return size + " B";
        }
        if (size < 1048576L) {
            return String.format(Locale.getDefault(), "%.1f KB", Double.valueOf(size / 1024.0));
        }
        if (size < 1073741824L) {
            return String.format(Locale.getDefault(), "%.1f MB", Double.valueOf(size / 1.048576E06));
        }
        return String.format(Locale.getDefault(), "%.2f GB", Double.valueOf(size / 1.073741824E09));
    }

    public static void grantOutputUris(ArchiveRequest svc, ExportRequest plan, File outputFile, File outputDir) {
        TempArtifactManager temp = TempArtifactManager.instance;
        if (temp == null) return;
        // The output file is tracked only for a staged plan. The output directory is tracked
        // whenever given.
        if (plan != null && plan.isStaged() && outputFile != null) {
            temp.track(outputFile, svc.targetKey, true);
        }
        if (outputDir != null) {
            temp.track(outputDir, svc.targetKey, false);
        }
    }

    public final String resolveDisplayName(String path) {
        // The result is the value getArchivedPassword stores for the path. It is "" rather than
        // null when the reader is missing, the path is empty or nothing is stored.
        if (archiveReader == null || TextUtils.isEmpty(path)) return "";
        String p = archiveReader.getArchivedPassword(path);
        return TextUtils.isEmpty(p) ? "" : p;
    }

    public final JobController createResultHolder() {
        JobController holder = new JobController();
        // The holder is stored in archiveSession before the refresh is posted. runOnUiThread may
        // run the RefreshRunnable at once when already on the UI thread.
        this.archiveSession = holder;
        runOnUiThread(new RefreshRunnable(this, holder, 0));
        return holder;
    }

    public final ExportRequest resolveStageTarget(boolean compress) {
        Uri uri;
        StorageSettings svc = this.storageHelper;
        DataEntry outChoice = svc.loadOutputConfig(compress);
        int type = outChoice.version;
        final String name = outChoice.label;
        // Type 2 names a system tree URI. Output is first written to a local stage directory under
        // app storage and handed over to the URI later.
        if (type == 2) {
            String uriStr = outChoice.path;
            uri = null;
            if (uriStr != null && !uriStr.isEmpty()) {
                try {
                    uri = Uri.parse(uriStr);
                } catch (Exception ignored) {
                }
            }
            if (uri != null && FolderZipper.probeWritableUri(this, uri)) {
                java.util.ArrayList<File> stageCandidates = new java.util.ArrayList<>();
                File downloadDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                if (downloadDir != null) stageCandidates.add(new File(downloadDir,
                        compress ? "mixia_stage_compress" : "mixia_stage_extract"));
                File filesDir = getFilesDir();
                if (filesDir != null) stageCandidates.add(new File(filesDir,
                        compress ? "mixia_stage_compress" : "mixia_stage_extract"));
                File cacheDir = getCacheDir();
                if (cacheDir != null) stageCandidates.add(new File(cacheDir,
                        compress ? "mixia_stage_compress" : "mixia_stage_extract"));
                File stageRoot = null;
                // The first writable stage candidate wins, in order: external-files Downloads,
                // filesDir, cacheDir.
                for (File cand : stageCandidates) {
                    if (StorageSettings.canWriteDirectory(cand)) {
                        stageRoot = cand;
                        break;
                    }
                }
                // With no writable stage directory, an error request is returned that still
                // carries the URI and configured name.
                if (stageRoot == null) {
                    return new ExportRequest(null, uri, outChoice.name, null,
                            "\u65e0\u6cd5\u521b\u5efa\u4e34\u65f6\u5de5\u4f5c\u76ee\u5f55\uff0c\u8bf7\u68c0\u67e5\u5b58\u50a8\u7a7a\u95f4");
                }
                String saveName = outChoice.name;
                if (saveName == null || saveName.trim().isEmpty()) {
                    // A blank save name falls back to the description of the tree URI.
                    saveName = StorageSettings.describeTreeUri(this, uri);
                }
                return new ExportRequest(stageRoot, uri, saveName, null, null);
            } else {
                // A URI that is empty, unparsable or not writable yields an error request instead
                // of a target.
                return new ExportRequest(null, uri, outChoice.name, null,
                        "\u6240\u9009\u7cfb\u7edf\u76ee\u5f55\u4e0d\u53ef\u7528\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u5176\u4ed6\u4f4d\u7f6e");
            }
        } else {
            ArrayList<File> candidates = new ArrayList<>();
            // The configured directory is only used for type 1 with a non-null label. It is listed
            // first so it wins whenever writable.
            File explicit = (type == 1 && name != null)
                    ? new File(name) : null;
            if (explicit != null) candidates.add(explicit);
            candidates.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
            candidates.add(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
            candidates.add(getFilesDir());
            candidates.add(getCacheDir());

            Set<String> seen = new HashSet<>();
            for (File candidate : candidates) {
                // Null candidates are skipped, since getExternalFilesDir can return null. Paths
                // already probed are skipped through seen.
                if (candidate == null || !seen.add(candidate.getAbsolutePath())) continue;
                if (!StorageSettings.canWriteDirectory(candidate)) continue;
                String notice = null;
                // The switch notice is only set when an explicit directory was configured and a
                // different one was chosen.
                if (explicit != null && !candidate.getAbsolutePath().equals(explicit.getAbsolutePath())) {
                    notice = StringFormats.concat("\u539f", compress ? "\u538b\u7f29" : "\u89e3\u538b", "\u76ee\u5f55\u4e0d\u53ef\u7528\uff0c\u5df2\u81ea\u52a8\u5207\u6362\u5230\u53ef\u5199\u76ee\u5f55");
                }
                return new ExportRequest(candidate, null, candidate.getAbsolutePath(), notice, null);
            }
            // With no writable candidate, the request carries only an error message.
            return new ExportRequest(null, null, null, null,
                    "\u65e0\u6cd5\u627e\u5230\u53ef\u5199\u5165\u7684\u8f93\u51fa\u76ee\u5f55");
        }
    }
}
