/*
 * Drives the main screen of an archive tool: the compress and extract buttons, several file and
 * folder pickers that work either on plain paths or inside a granted document tree, archive
 * previews, result browsers and the password vault dialog. Preview levels live on historyStack,
 * newest last; startPreview and populatePreview fill the top level, nested archives add further
 * levels, and resetState2 pops one. Slow work such as copying a content URI into the cache,
 * hashing, listing and sizing runs on worker threads under the CancellableOperation held in
 * archiveSession, and reports back through runOnUiThread. Jobs reach a background service through
 * the shared ArchiveServiceConnector and wait in its queue until it binds. Start-up waits for
 * privacy consent in onCreate before initializeApp and startMainFlow run.
 */
package com.evbevan.mixia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evbevan.mixia.core.SafeFileLister;
import com.evbevan.mixia.core.SecurityCheck;
import com.evbevan.mixia.model.Announcement;
import com.evbevan.mixia.model.VisitReport;
import com.evbevan.mixia.service.ArchiveService;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.tencent.tauth.Tencent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import okhttp3.OkHttpClient;

import unnamed.CancelException;
import unnamed.Account;
import unnamed.ActionClickListener;
import unnamed.ArchiveSession;
import unnamed.ActivityCallbacks;
import unnamed.ActivityHolder;
import unnamed.ActivityHolder;
import unnamed.AnnouncementDialog;
import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.ApiClient;
import unnamed.PrivateZipManager;
import unnamed.ApkInfo2;
import unnamed.ApkInstallUtils;
import unnamed.ApkIconLoader;
import androidx.documentfile.provider.DocumentFile;
import unnamed.ApkUtils;
import unnamed.ArchiveActionListener;
import unnamed.ArchiveChoiceListener;
import unnamed.ArchiveDialogListener;
import unnamed.CancellableOperation;
import unnamed.ArchiveEntry;
import unnamed.SortOption;
import unnamed.ArchiveEntry2;
import unnamed.ArchiveErrorTask;
import unnamed.FileImportCallback;
import unnamed.ArchiveJob;
import unnamed.TaskBuilder;
import unnamed.ArchiveListing;
import unnamed.ArchiveOpenResultHandler;
import unnamed.ArchivePreviewUtils;
import unnamed.ArchiveJob;
import unnamed.ArchiveServiceConnector;
import unnamed.ArchiveSession;
import unnamed.MainActivityTask;
import unnamed.ArchiveTypes;
import unnamed.ArchiveVolumeUtils;
import unnamed.AuxController;
import unnamed.BackKeyHandler;
import unnamed.BackNavigationTask;
import unnamed.BackgroundTask;
import unnamed.BackgroundTask2;
import unnamed.PasswordTask;
import unnamed.CalendarItemStyle;
import unnamed.CallbackAdapter;
import unnamed.CancelException;
import unnamed.CancellableOperation;
import unnamed.ChildArchiveCallback;
import unnamed.SearchScopeListener;
import unnamed.ChoiceTask;
import unnamed.ChooserConfirmListener;
import unnamed.ClickActionListener;
import unnamed.ClickListener;
import unnamed.ColorResources;
import unnamed.ColorUtils;
import unnamed.Colors;
import unnamed.ComparatorByKey;
import unnamed.CompressSubmitTask;
import unnamed.ConfirmListener;
import unnamed.ConsentDialog;
import unnamed.ConsentMaintenanceTask;
import unnamed.ContextUtils;
import unnamed.CopyRunnable;
import unnamed.CopyPathClick;
import unnamed.DataEntry;
import unnamed.DefaultResultHandler;
import unnamed.DeferredTask2;
import unnamed.DialogActionListener;
import unnamed.DialogActionTask;
import unnamed.DialogBuilder;
import unnamed.DialogClickListener;
import unnamed.BackNavigationTask;
import unnamed.DialogKeyUtils;
import unnamed.DialogRunnable;
import unnamed.DialogShowAction;
import unnamed.DialogShowListener;
import unnamed.DialogShowListener2;
import unnamed.DialogTask;
import unnamed.DialogUtils;
import unnamed.PasswordTask;
import unnamed.DismissCleanupListener;
import unnamed.DismissListener;
import unnamed.DismissListener2;
import unnamed.ShowMessageRunnable;
import androidx.documentfile.provider.DocumentFile;
import unnamed.DocumentUtils;
import unnamed.EditorActionListener2;
import unnamed.EmptyStateUpdater;
import unnamed.EntryHolder;
import unnamed.PreviewState;
import unnamed.FilePickerAdapter;
import unnamed.NestedPreviewRequest;
import unnamed.ArchiveListing;
import unnamed.ExtractResult;
import unnamed.ExtensionFilter;
import unnamed.ExtractCallback;
import unnamed.ExtractCallbacks;
import unnamed.EntryAdapter;
import unnamed.ExtractDialogListener;
import unnamed.ExtractDoneCallback;
import unnamed.ExtractListener;
import unnamed.ExtractProgressListener;
import unnamed.ExtractResult;
import unnamed.ExtractSelectedListener;
import unnamed.FeedbackSubmitter;
import unnamed.FileActionListener;
import unnamed.FileArchiveUtils;
import unnamed.FileCheckRunnable;
import unnamed.FileItemClickListener2;
import unnamed.FileItemClickListener3;
import unnamed.PickerAction;
import unnamed.FilterListener;
import unnamed.FileOpenClickListener;
import unnamed.FileOps;
import unnamed.PathCheckTask;
import unnamed.FilePickerAdapter;
import unnamed.ResolveCallback;
import unnamed.OpenArchiveRunnable;
import unnamed.FilePreviewSession;
import unnamed.FileRelocateTask;
import unnamed.ApkUtils;
import unnamed.FileItemClickListener2;
import unnamed.FocusChangeListener;
import unnamed.FolderZipper;
import unnamed.GeneralDialog;
import unnamed.IconLoaderTask;
import androidx.core.content.ContextCompat;
import unnamed.ImportRunnable;
import unnamed.InputDialogShowListener;
import com.google.android.material.textfield.TextInputEditText;
import androidx.core.content.IntentCompat;
import unnamed.ItemVisibilityUpdater;
import unnamed.CancelException;
import unnamed.CancellableOperation;
import unnamed.KeyClickListener;
import unnamed.ListResult;
import unnamed.ListingResult;
import unnamed.PreviewState;
import unnamed.LoadResult2;
import unnamed.ArchiveSession;
import unnamed.MainActivityTask;
import unnamed.MainDismissListener;
import unnamed.MainMenuClickListener;
import unnamed.MessageRunnable;
import unnamed.MessageTask;
import unnamed.NestedArchiveTask;
import unnamed.NestedPreviewRequest;
import unnamed.NextAnnouncementListener;
import unnamed.OpenArchiveRunnable;
import unnamed.OpenTargetHelper;
import unnamed.PasswordConfirmListener;
import unnamed.PasswordListAdapter;
import unnamed.PasswordRetryListener;
import unnamed.PasswordTask;
import unnamed.PasswordTextWatcher;
import unnamed.PasswordVault;
import unnamed.PathCallback;
import unnamed.PathInputTask;
import unnamed.PathItem;
import unnamed.PathJoiner;
import unnamed.PathSource;
import unnamed.GeneralDialog;
import unnamed.PermissionUtils;
import unnamed.FileItemClickListener3;
import unnamed.PickerAction;
import unnamed.FilterListener;
import unnamed.PickerDismissListener;
import unnamed.FileActionHandler;
import unnamed.PickerListener;
import unnamed.PickerLoadCallback;
import unnamed.PickerPathListener;
import unnamed.PickerRefreshTask;
import unnamed.ChooserCallback;
import unnamed.PickerSelectionListener;
import unnamed.PickerSetup;
import unnamed.PickerShowListener;
import unnamed.Preconditions;
import unnamed.PresenterTask;
import unnamed.PreviewDismiss;
import unnamed.PreviewException;
import unnamed.PreviewHandler;
import unnamed.PreviewReloadTask;
import unnamed.PreviewSession;
import unnamed.PreviewState;
import unnamed.ProceedListener;
import unnamed.ProgressBridge;
import unnamed.ProgressCopyTask;
import unnamed.ProgressMessageTask2;
import unnamed.ProgressPostRunnable;
import unnamed.QueryCallback;
import unnamed.RefreshRunnable;
import unnamed.RenameCallback;
import unnamed.RestoreLastClickListener;
import unnamed.RunnableClickListener;
import unnamed.EditorActionListener2;
import androidx.documentfile.provider.DocumentFile;
import unnamed.SafFileLoader;
import unnamed.Account;
import unnamed.ImportRunnable;
import unnamed.SearchSubmitTask;
import unnamed.TaskRunnable;
import unnamed.SearchTextWatcher;
import unnamed.SelectAllClickListener;
import unnamed.FileItemClickListener2;
import unnamed.BackgroundTask2;
import unnamed.FileItemClickListener2;
import unnamed.ShowMessageRunnable;
import unnamed.SelectionListener;
import unnamed.ShowDialogListener;
import unnamed.ShowKeyboardRunnable;
import unnamed.ShowListener;
import unnamed.ShowMessageRunnable;
import unnamed.SizeQuery;
import unnamed.SortApplyTask;
import unnamed.ItemVisibilityUpdater;
import unnamed.SortClickListener;
import unnamed.SortComparator;
import unnamed.ArchiveEntry;
import unnamed.ArchiveEntry;
import unnamed.ArchiveEntry;
import unnamed.SplitArchiveTask;
import unnamed.DialogShowListener3;
import unnamed.SplitProgressTask;
import unnamed.SplitTypeChoiceListener;
import unnamed.StateHolder;
import unnamed.StorageSettings;
import unnamed.StringFormats;
import unnamed.StringHelper;
import unnamed.StringUtils;
import unnamed.StringUtils2;
import unnamed.Strings;
import unnamed.TargetClick;
import unnamed.TaskBuilder;
import unnamed.TempArtifactManager;
import unnamed.TextInputWatcher;
import unnamed.TextUpdateTask;
import unnamed.ToastTask;
import unnamed.Toaster;
import unnamed.ToggleClickListener;
import unnamed.UiActionTask;
import unnamed.TrimTextWatcher;
import unnamed.ApiCallback;
import unnamed.UiState;
import unnamed.ListClickListener;
import unnamed.UpdateChecker;
import unnamed.UriOpenTask;
import unnamed.VolumeComparator;
import unnamed.VolumeSet;

/**
 * 主界面 Activity。
 * Main screen. It drives the file pickers and the archive preview, and it holds the preview
 * history and any retry that is waiting for a password.
 * Covers the file, folder and document pickers, the thumbnail loading, the
 * archive name and path helpers, and the choice of a writable output target.
 */
public class MainActivity extends AppCompatActivity implements ActivityCallbacks {

    /**
     * Bundle keys: onSaveInstanceState writes the replay flag and the pending incoming archive URI
     * under these names, and onCreate reads them back when the activity is recreated.
     */
    private static final String KEY_SHOULD_HANDLE_INITIAL_INTENT = "should_handle_initial_intent";
    private static final String KEY_PENDING_ARCHIVE_URI = "pending_incoming_archive_uri";

    /**
     * Request codes matched by onActivityResult (the all-files access screen) and
     * onRequestPermissionsResult (legacy storage permissions); those handlers ignore any other
     * code.
     */
    private static final int REQ_ALL_FILES = 2296;
    private static final int REQ_STORAGE = 100;

    public static final String TAG = "MainActivity";

    /**
     * Process-wide copy of the main password field. Being static it outlives activity recreation;
     * initializeApp restores the field from it, and confirmPasswordThen and resolvePassword fall
     * back to it when the field is empty.
     */
    public static String cachedPassword;

    // ========== UI 组件 ==========
    public MaterialButton actionButton;
    public MaterialButton decompressButton;
    public ImageView iconView;
    public ImageView iconImage;
    /**
     * Progress and message presenter for the archive flows (showProgress, setProgressMessage,
     * dismissProgress, hide). onDestroy releases it unless progressPresenter is set.
     */
    public OpenTargetHelper dialogHelper;
    /**
     * The operation currently running on a worker thread. createResultHolder replaces it,
     * releaseTask clears it only when the same object ends, and showExtractedFiles cancels it.
     */
    public CancellableOperation archiveSession;
    /**
     * Holds the PasswordVault singleton: saved passwords, the default password, per-archive cached
     * passwords, the master-password flag and the vault state that updateEmptyState reads.
     */
    public PasswordVault archiveReader;
    public FeedbackSubmitter feedbackPrivacyManager;
    public Intent launchIntent;
    // AIDL 连接器
    public ArchiveServiceConnector activityHelper;
    /**
     * The result-browser dialog last shown by showExtractedFiles or tryExtractArchive; both
     * dismiss the previous one through this field before showing their own.
     */
    public GeneralDialog extractResultDialog;
    /**
     * The StorageSettings singleton, used for the output-directory configuration
     * (loadOutputConfig) in resolveStageTarget and warnMissingDirectory.
     */
    public StorageSettings storageHelper;
    /**
     * A separate StorageSettings created in initializeApp that holds the granted document-tree
     * root used by the tree pickers; openTreePicker clears that root before asking for a new one.
     */
    public StorageSettings archiveEntry;
    /**
     * Password-vault dialog built by showPasswordVault; fileAdapter is the list adapter inside it.
     */
    public Dialog dialog;
    public PasswordListAdapter fileAdapter;
    public TextInputEditText passwordInput;
    /**
     * The announcement_prefs preferences file, opened in initializeApp.
     */
    public SharedPreferences prefs;
    /**
     * When set, onDestroy releases this presenter instead of dialogHelper.
     */
    public OpenTargetHelper progressPresenter;
    /**
     * Detached, released and dropped in onDestroy when present.
     */
    public AuxController auxController;
    public StateHolder stateHolder;
    public UiState uiState;

    // ========== 状态 ==========
    public boolean shouldHandleInitialIntent = false;
    /**
     * finished and pendingUri describe an incoming archive: pendingUri is saved across recreation,
     * and finished marks a URI restored from saved state that resumePendingIntent must replay
     * once.
     */
    public boolean finished = false;
    public boolean showingMode = false;
    public Uri pendingUri = null;
    /**
     * Chooser dialog for an incoming archive. handleIncomingIntent and handleIncomingArchive
     * dismiss it before replacing it, and onDestroy drops the reference.
     */
    public GeneralDialog activeDialog = null;
    /**
     * Pending archive operation. 1 means nothing is pending. continueAfterStoragePermission
     * resets it to 1 before it acts, so each request runs once.
     */
    public int archiveState = 1;
    /**
     * Set to 2 for a single incoming URI, 3 for several incoming URIs, and 0 by showChooserDialog
     * on its remembered-choice path.
     */
    public int previewState = 0;
    /**
     * Fields describing the last source archive; clearPaths resets all of them together with
     * fingerprint, lastArchiveName and lastPath.
     */
    public File sourceFile = null;
    public Uri sourceUri = null;
    public GeneralDialog pendingItem = null;
    public File tempFile = null;
    public ExtractResult archiveSession2 = null;
    public VolumeSet archiveInfo = null;
    public boolean archiveReady = false;
    public String lastPath = null;
    /**
     * cacheDir, cacheName, previewUri and archivePath mirror the top preview level.
     * applyPreviewSource copies them from it, and resetState or resetState2 clears them once no
     * level remains. handlePreview also sets previewUri before a preview starts, and startPreview
     * copies it into the level's sourceUri.
     */
    public File cacheDir = null;
    public String cacheName = null;
    public Uri previewUri = null;
    public String archivePath = null;
    /**
     * Set by setRetryPending and cleared by resetState and resetState2, always together with
     * currentEntry.
     */
    public boolean busy2 = false;
    /**
     * The password retry waiting for user input: scope, fingerprint, entry name, display name,
     * depth, attempt id and the action to rerun. startPreview records a new one only while this is
     * null.
     */
    public EntryHolder currentEntry = null;
    /**
     * Shared counter: each logged stage and each retry record takes the next value, so log lines
     * from one attempt can be matched with each other.
     */
    public final AtomicLong attemptCounter = new AtomicLong();
    /**
     * The last element is the current preview session. Its size is the nesting depth; more than
     * one means an archive opened from inside another.
     * The last element is the innermost preview level; pollLast removes it.
     */
    public final ArrayDeque<PreviewState> historyStack = new ArrayDeque<>();
    public GeneralDialog activeDialog2 = null; // 当前显示的 Dialog，被新 Dialog 覆盖时关闭
    public boolean cancelled = false; // 程序内部关闭旧弹窗时忽略其 dismiss 回调
    public int dismissCount = 0; // 允许同时抑制多个旧弹窗的 dismiss 回调
    /**
     * Archive fingerprint logged, truncated, by submitDecompressTask and cleared by clearPaths.
     */
    public String fingerprint = null;
    public String lastArchiveName = null;
    public boolean cancelled2 = false;
    /**
     * Tree-picker operation to run once a document root is available: 1 none, 2 the mixed file and
     * folder picker, 3 the single-archive picker, 4 the split-volume picker. openTreePicker sets
     * it; runPendingPicker reads and resets it.
     */
    public int pendingPickerOp = 1;
    /**
     * Base name for createArchiveFile, which sanitizes it before use.
     */
    public String archiveName = null;
    /**
     * Copy of the URIs handed to the last compression job, made in startCompression so later
     * changes to the caller's list cannot reach it.
     */
    public ArrayList<Uri> selectedItems = new ArrayList<Uri>();
    /**
     * needsPassword and cancelRequested only record that warnMissingDirectory has already shown
     * its toast for compression and for extraction, so each toast appears at most once per
     * activity instance.
     */
    public boolean needsPassword = false;
    public boolean cancelRequested = false;
    /**
     * Set once enqueueTask has asked for the notification permission, so that request is made at
     * most once per activity instance.
     */
    public boolean autoRename = false;
    public String pendingPath = null;
    public String pendingName = null;
    public boolean processing = false;
    /**
     * mgrLauncher requests one runtime permission; pickDirLauncher receives document-picker
     * results and folderLauncher tree-picker results, each routed to an ArchiveOpenResultHandler
     * with its own mode (1 and 2).
     */
    public final ActivityResultLauncher<String> mgrLauncher;
    public final ActivityResultLauncher<Intent> pickDirLauncher;
    public final ActivityResultLauncher<Intent> folderLauncher;
    /**
     * Announcements in display order; announcementIndex is the position showNextAnnouncement
     * displays next.
     */
    public ArrayList fileList;
    public int announcementIndex;

    static {
        // Split-volume name patterns (.zip.001, .z01, .partN.rar, .r01, .7z.001)
        Pattern.compile("^(.+\\.zip)\\.(\\d{3})$", Pattern.CASE_INSENSITIVE);
        Pattern.compile("^(.+)\\.z(\\d{2})$", Pattern.CASE_INSENSITIVE);
        Pattern.compile("^(.+)\\.part(\\d+)\\.rar$", Pattern.CASE_INSENSITIVE);
        Pattern.compile("^(.+)\\.r(\\d{2})$", Pattern.CASE_INSENSITIVE);
        Pattern.compile("^(.+\\.7z)\\.(\\d{3})$", Pattern.CASE_INSENSITIVE);
        // Starts empty, so every TextUtils.isEmpty check on it treats the process as having no
        // remembered password until one is stored.
        cachedPassword = "";
    }

    /**
     * registerForActivityResult must be called before the activity reaches STARTED, so the three
     * launchers are registered here in the constructor and kept in final fields.
     */
    public MainActivity() {
        ActivityResultContracts.RequestPermission contract = new ActivityResultContracts.RequestPermission();
        mgrLauncher = registerForActivityResult(contract, new DefaultResultHandler(2));
        ActivityResultContracts.StartActivityForResult pickContract = new ActivityResultContracts.StartActivityForResult();
        pickDirLauncher = registerForActivityResult(pickContract, new ArchiveOpenResultHandler(this, 1));
        ActivityResultContracts.StartActivityForResult folderContract = new ActivityResultContracts.StartActivityForResult();
        folderLauncher = registerForActivityResult(folderContract, new ArchiveOpenResultHandler(this, 2));
        fileList = new ArrayList<>();
        announcementIndex = 0;
    }

    /**
     * Copies a successful pick into the builder: the target URI string goes into mimeType and the
     * display name into sortOrder, field names as the builder defines them. A null or failed
     * result returns op unchanged.
     */
    public static TaskBuilder applyPickResult(TaskBuilder op, ExtractResult result) {
        if (result == null || !result.isSuccess())
            return op;
        Uri uri = (Uri) result.uri;
        op.mimeType = uri == null ? null : uri.toString();
        op.sortOrder = (String) result.displayName;
        return op;
    }

    /**
     * Free bytes on shared external storage through StatFs, falling back to the usable space of
     * the data partition, then to 0. A 0 result makes ensureFreeSpace and hasEnoughSpace report a
     * shortage for any positive requirement.
     */
    public static long availableStorageBytes() {
        try {
            return new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath()).getAvailableBytes();
        } catch (Exception e) {
            try {
                return Environment.getDataDirectory().getUsableSpace();
            } catch (Exception ignored) {
                return 0;
            }
        }
    }

    /**
     * Records the calling thread as the operation's running thread; exportToTarget compares it
     * with the current thread to tell whether the worker itself owns archiveSession. A null
     * control is ignored.
     */
    public static void bindToCurrentThread(CancellableOperation control) {
        if (control != null) {
            control.runningThread = Thread.currentThread();
        }
    }

    /**
     * Recursive size of a document or document tree. Cancellation is checked before the null test,
     * so control must not be null, and again before each child. Missing nodes count 0, negative
     * lengths clamp to 0, and sums saturate: children of 3 and 5 bytes give 8, and the walk stops
     * as soon as Long.MAX_VALUE is reached.
     */
    public static long calculateDocumentSize(DocumentFile node, CancellableOperation control) {
        control.throwIfCancelled();
        long total = 0;
        if (node == null || !node.exists()) {
            return 0;
        }
        if (node.isFile()) {
            return Math.max(0, node.length());
        }
        for (DocumentFile child : DocumentUtils.listChildren(node, "calculate document size")) {
            control.throwIfCancelled();
            total = saturatingAdd(total, calculateDocumentSize(child, control));
            if (total == Long.MAX_VALUE) {
                return total;
            }
        }
        return total;
    }

    /**
     * Returns the pick's own message when it is non-blank, otherwise a fixed fallback text; used
     * when no writable output directory was found.
     */
    public static String resolveOutputDirMessage(ExtractResult pickResult) {
        final String message = (String) pickResult.message;
        return message != null && !message.trim().isEmpty() ? message : "\u65e0\u6cd5\u627e\u5230\u53ef\u5199\u5165\u7684\u8f93\u51fa\u76ee\u5f55";
    }

    /** Progress line for a raw engine status (the entry being processed). */
    public static String formatStatus(String raw) {
        // A blank status yields a fixed generic text; otherwise only the last path segment follows
        // a fixed prefix, so 'docs/a/readme.txt' is shown as 'readme.txt'.
        if (raw == null || raw.trim().isEmpty()) {
            return "\u5904\u7406\u4e2d...";
        }
        return "\u6b63\u5728\u5904\u7406: " + lastPathSegment(raw.trim());
    }

    /**
     * Last segment of a slash-separated path: 'a/b/c.txt' gives 'c.txt' and 'c.txt' gives itself.
     * A path ending in '/' is first shortened by StringUtils2.trimTail; if the remainder still
     * ends in a slash, or has none, it is returned whole. Null gives an empty string.
     */
    public static String lastPathSegment(String path) {
        if (path == null) return "";
        String normalized = path.endsWith("/") ? StringUtils2.trimTail(1, 0, path) : path;
        int idx = normalized.lastIndexOf('/');
        return idx >= 0 && idx < normalized.length() - 1
                ? normalized.substring(idx + 1)
                : normalized;
    }

    /**
     * Recursive size of a local file or folder, with the same rules as calculateDocumentSize:
     * control is required, cancellation is checked per child, missing paths count 0 and sums
     * saturate at Long.MAX_VALUE. A folder whose listFiles returns null, as an unreadable
     * directory does, counts 0.
     */
    public static long calculateFileSize(File target, CancellableOperation control) {
        control.throwIfCancelled();
        if (target == null || !target.exists()) {
            return 0;
        }
        if (target.isFile()) {
            return Math.max(0, target.length());
        }
        long total = 0;
        File[] children = target.listFiles();
        if (children != null) {
            for (File child : children) {
                control.throwIfCancelled();
                total = saturatingAdd(total, calculateFileSize(child, control));
                if (total == Long.MAX_VALUE) {
                    return total;
                }
            }
        }
        return total;
    }

    /**
     * Routes both the search button's click and the field's keyboard action to the same runnable,
     * so either starts the search; either view may be null.
     */
    public static void setupSubmitListeners(EditText input, TextView sendStart, Runnable onSendRequested) {
        if (sendStart != null) {
            sendStart.setOnClickListener(new RunnableClickListener(onSendRequested, 0));
        }
        if (input != null) {
            input.setOnEditorActionListener(new EditorActionListener2(onSendRequested, 0));
        }
    }

    /** Parent of the given path inside external storage, or null at the storage root or outside it. */
    public static File resolveStorageParent(File currentPath) {
        // The canonical form is tried first so symlinks and '..' resolve; if that throws, the
        // absolute path is used. Example: '/storage/emulated/0/Download' returns
        // '/storage/emulated/0', while the root itself or any path outside it returns null, which
        // disables the picker's up button.
        if (currentPath == null) return null;
        File child;
        try {
            child = currentPath.getCanonicalFile();
        } catch (Exception e) {
            child = currentPath.getAbsoluteFile();
        }
        File root = externalStorageRoot();
        if (!isInsideExternalStorage(child)) return null;
        try {
            if (child.getCanonicalPath().equals(root.getCanonicalPath())) return null;
        } catch (Exception e) {
            if (child.getAbsolutePath().equals(root.getAbsolutePath())) return null;
        }
        File parent = child.getParentFile();
        if (parent == null || !isInsideExternalStorage(parent)) return null;
        try {
            return parent.getCanonicalFile();
        } catch (Exception e) {
            return parent.getAbsoluteFile();
        }
    }

    /**
     * Adds only a positive right operand; zero or negative sizes leave left unchanged. Overflow
     * clamps instead of wrapping: Long.MAX_VALUE - 10 plus 20 returns Long.MAX_VALUE.
     */
    public static long saturatingAdd(long left, long right) {
        if (right <= 0) return left;
        if (Long.MAX_VALUE - left < right) return Long.MAX_VALUE;
        return left + right;
    }

    /**
     * Absolute shared-storage root; the pickers, isInsideExternalStorage and resolveStorageParent
     * use it as the upper bound for navigation.
     */
    public static File externalStorageRoot() {
        return android.os.Environment.getExternalStorageDirectory().getAbsoluteFile();
    }

    /**
     * Replaces each backslash, slash, colon, asterisk, question mark, double quote, angle bracket
     * and vertical bar with '_', trims, then strips leading and trailing dots and whitespace, so '
     * ..my:file.. ' becomes 'my_file'. An empty result becomes 'Archive_' plus a local timestamp.
     * value must not be null.
     */
    public static String sanitizeArchiveName(String value) {
        final String sanitized = value.replaceAll("[\\\\/:*?\"<>|]", "_").trim().replaceAll("^[.\\s]+|[.\\s]+$", "");
        if (sanitized.isEmpty()) {
            return "Archive_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        }
        return sanitized;
    }

    /** Sets the first two TextView children of the layout to the given texts. */
    public static void setFirstTwoTexts(LinearLayout layout, String title, String subtitle) {
        // Counts only TextView children and skips other views; with fewer than two TextViews only
        // those present are set.
        int textIndex = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView) {
                if (textIndex == 0) {
                    ((TextView) child).setText(title);
                } else if (textIndex == 1) {
                    ((TextView) child).setText(subtitle);
                    return;
                }
                textIndex++;
            }
        }
    }

    /** Hashes the length plus the head, middle and tail 64 KiB of the file. */
    public static String computeFileFingerprint(File file) {
        // Null or missing files have no fingerprint. The eight length bytes go in first,
        // big-endian, so files of different sizes differ even when their sampled bytes match.
        if (file == null || !file.exists())
            return null;
        try (final RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            final long length = raf.length();
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            for (int i = 7; i >= 0; i--) {
                digest.update((byte) (length >>> (i * 8)));
            }
            // The head chunk comes first; files over 64 KiB add the middle and tail chunks. For a
            // 200000-byte file the middle starts at 100000 - 32768 = 67232 and the tail at 200000
            // - 65536 = 134464, while a file of 64 KiB or less is covered whole by the head chunk.
            digestChunk(raf, digest, 0);
            if (length > 65536) {
                digestChunk(raf, digest, Math.max(0, length / 2 - 32768));
                digestChunk(raf, digest, Math.max(0, length - 65536));
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            // If hashing fails, path, length and modification time form a weaker key, the same
            // form loadThumbnail builds when a level has no fingerprint.
            return file.getAbsolutePath() + ":" + file.length() + ":" + file.lastModified();
        }
    }

    /**
     * Parent folder with its trailing slash, the key form of the per-folder maps: 'a/b/c.txt'
     * gives 'a/b/' and 'c.txt' gives ''. A path ending in '/' is first shortened by
     * StringUtils2.trimTail before the last slash is searched.
     */
    public static String parentPath(String path) {
        String trimmed = path.endsWith("/") ? StringUtils2.trimTail(1, 0, path) : path;
        int idx = trimmed.lastIndexOf('/');
        if (idx < 0) return "";
        return trimmed.substring(0, idx + 1);
    }

    /**
     * Keeps at most the first 12 characters for logs, so a 64-character hex fingerprint logs as
     * its first 12; an empty or null value logs as the text 'null'.
     */
    public static String truncateForLog(String value) {
        if (TextUtils.isEmpty(value)) {
            return "null";
        }
        return value.length() > 12 ? value.substring(0, 12) : value;
    }

    /**
     * Dims disabled views to 40% opacity so the state is visible; a null view is ignored.
     */
    public static void setEnabledWithAlpha(TextView view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * Key built from a SHA-256 over the value, a zero byte, the normalized entry path, a zero byte
     * and the archive identity. The zero separators keep ('ab', 'c') and ('a', 'bc') apart. If
     * SHA-256 is unavailable, the three parts are joined with '|' instead.
     */
    public static String computeDigestKey(String value, String entryPath, String archiveIdentity) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
            digest.update((byte) 0);
            digest.update(normalizeEntryPath(entryPath).getBytes(StandardCharsets.UTF_8));
            digest.update((byte) 0);
            digest.update((archiveIdentity == null ? "" : archiveIdentity).getBytes(StandardCharsets.UTF_8));
            return toHex(digest.digest());
        } catch (Exception e) {
            return (value == null ? "" : value) + "|" + normalizeEntryPath(entryPath) + "|" + (archiveIdentity == null ? "" : archiveIdentity);
        }
    }

    /**
     * Switches a picker dialog between busy and idle: the busy flag goes into laServoEnable[0] for
     * the listeners sharing that array, btnsound is shown only while busy, and the list, both
     * inputs and the buttons are locked while busy and dimmed to 0.6 or 0.4 opacity.
     */
    public static void updateControlsState(boolean isBusy, final boolean[] laServoEnable,
                                             final View btnsound, final TextView progressLabel, final RecyclerView recyclerExtract,
                                             final EditText inputDestinationPath, final EditText resetPoint, final TextView applyRename, final TextView resetScreen,
                                             final TextView btnSort, final TextView btnIn, final TextView[] extraButtons) {
        if (laServoEnable != null && laServoEnable.length > 0) {
            laServoEnable[0] = isBusy;
        }
        if (btnsound != null) {
            btnsound.setVisibility(isBusy ? View.VISIBLE : View.GONE);
        }
        // The progress label is hidden when work starts but is not shown again here when it ends.
        if (progressLabel != null && isBusy) {
            progressLabel.setVisibility(View.GONE);
        }
        if (recyclerExtract != null) {
            recyclerExtract.setEnabled(!isBusy);
        }
        if (inputDestinationPath != null) {
            inputDestinationPath.setEnabled(!isBusy);
            inputDestinationPath.setAlpha(isBusy ? 0.6f : 1.0f);
        }
        if (resetPoint != null) {
            resetPoint.setEnabled(!isBusy);
            resetPoint.setAlpha(isBusy ? 0.6f : 1.0f);
        }
        final boolean enabled = !isBusy;
        setEnabledWithAlpha(applyRename, enabled);
        setEnabledWithAlpha(resetScreen, enabled);
        setEnabledWithAlpha(btnSort, enabled);
        setEnabledWithAlpha(btnIn, enabled);
        // The dialog's own sort button is looked up from the list's root view, so it follows the
        // busy state even when btnSort refers to a different view.
        if (recyclerExtract != null && recyclerExtract.getRootView() != null) {
            final View sortView = recyclerExtract.getRootView().findViewById(R.id.btn_sort);
            if (sortView instanceof TextView) {
                setEnabledWithAlpha((TextView) sortView, enabled);
            }
        }
        // Only the first element of extraButtons is toggled.
        if (extraButtons != null && extraButtons.length > 0 && extraButtons[0] != null) {
            setEnabledWithAlpha(extraButtons[0], enabled);
        }
    }

    /**
     * Progress text for loading preview files; index is zero-based, so index 0 of 3 files shows
     * '(1/3)'. A single file omits the counter, and a null name becomes empty.
     */
    public static String loadingPreviewMessage(int index, int total, String fileName) {
        if (fileName == null) fileName = "";
        return total > 1
                ? "\u6b63\u5728\u52a0\u8f7d\u9884\u89c8\u6587\u4ef6 (" + (index + 1) + "/" + total + "): " + fileName
                : "\u6b63\u5728\u52a0\u8f7d\u9884\u89c8\u6587\u4ef6: " + fileName;
    }

    /** Like updateControlsState, but the list, the second input and the last button stay usable while busy. */
    public static void updateControlsStateExtra(boolean isBusy, final boolean[] laServoEnable,
                                             final View btnsound, final TextView progressLabel, final RecyclerView recyclerExtract,
                                             final EditText inputDestinationPath, final EditText resetPoint, final TextView applyRename, final TextView resetScreen,
                                             final TextView btnSort, final TextView btnIn, final TextView alwaysEnabled, final TextView[] extraButtons) {
        // Unlike updateControlsState, the list and resetPoint are forced enabled at full opacity
        // and alwaysEnabled is enabled even while busy, so scrolling and that control keep working
        // during a load.
        if (laServoEnable != null && laServoEnable.length > 0) {
            laServoEnable[0] = isBusy;
        }
        if (btnsound != null) {
            btnsound.setVisibility(isBusy ? View.VISIBLE : View.GONE);
        }
        if (progressLabel != null && isBusy) {
            progressLabel.setVisibility(View.GONE);
        }
        if (recyclerExtract != null) {
            recyclerExtract.setEnabled(true);
        }
        if (inputDestinationPath != null) {
            inputDestinationPath.setEnabled(!isBusy);
            inputDestinationPath.setAlpha(isBusy ? 0.6f : 1.0f);
        }
        if (resetPoint != null) {
            resetPoint.setEnabled(true);
            resetPoint.setAlpha(1.0f);
        }
        final boolean enabled = !isBusy;
        setEnabledWithAlpha(applyRename, enabled);
        setEnabledWithAlpha(resetScreen, enabled);
        setEnabledWithAlpha(btnSort, enabled);
        setEnabledWithAlpha(btnIn, enabled);
        setEnabledWithAlpha(alwaysEnabled, true);
        if (recyclerExtract != null && recyclerExtract.getRootView() != null) {
            final View sortView = recyclerExtract.getRootView().findViewById(R.id.btn_sort);
            if (sortView instanceof TextView) {
                setEnabledWithAlpha((TextView) sortView, enabled);
            }
        }
        if (extraButtons != null && extraButtons.length > 0 && extraButtons[0] != null) {
            setEnabledWithAlpha(extraButtons[0], enabled);
        }
    }

    /**
     * Logs a password only as its length and the first 12 hex digits of its SHA-256, as 'len=6
     * sha256=' followed by 12 digits; the text itself never reaches the log. Null is treated as
     * empty, and a missing digest algorithm gives 'unavailable'.
     */
    public static String describeSecretDigest(String passwordInput) {
        if (passwordInput == null)
            passwordInput = "";
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            final String sha256 = toHex(digest.digest(passwordInput.getBytes(StandardCharsets.UTF_8)));
            return "len=" + passwordInput.length() + " sha256=" + (sha256.length() > 12 ? sha256.substring(0, 12) : sha256);
        } catch (Exception e) {
            return "len=" + passwordInput.length() + " sha256=unavailable";
        }
    }

    /**
     * True when shared storage cannot be read through plain file paths: on API 30 and up without
     * all-files access, or on API 29 without legacy storage. On API 28 and below it is false, and
     * the pickers rely on runtime permissions instead.
     */
    public static boolean needsStorageAccess() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R
                ? !android.os.Environment.isExternalStorageManager()
                : android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.Q
                && !android.os.Environment.isExternalStorageLegacy();
    }

    /**
     * Same length-and-digest summary as describeSecretDigest, used for text such as URIs and error
     * messages that should not be logged verbatim.
     */
    public static String describeTextDigest(String input) {
        if (input == null)
            input = "";
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            final String sha256 = toHex(digest.digest(input.getBytes(StandardCharsets.UTF_8)));
            return "len=" + input.length() + " sha256=" + (sha256.length() > 12 ? sha256.substring(0, 12) : sha256);
        } catch (Exception e) {
            return "len=" + input.length() + " sha256=unavailable";
        }
    }

    /**
     * Two lowercase hex digits per byte, high nibble first: 0x0F gives '0f' and 0xA0 gives 'a0';
     * the mask after b >> 4 removes the sign extension of negative bytes. Null or empty input
     * gives an empty string.
     */
    public static String toHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0)
            return "";
        final StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    /**
     * Tears down one preview level: its session is closed first, then one location is deleted,
     * chosen as the level's cacheFile, else the session's output directory, else the temporary
     * source file when keepAfterUse is set. Folders are deleted recursively; null does nothing.
     */
    public static void deleteExtractionTarget(PreviewState target) {
        if (target == null) {
            return;
        }
        Closeable closeable = target.session;
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
        File dir = target.cacheFile;
        if (dir == null) {
            PreviewSession session = target.session;
            if (session != null)
                dir = session.getOutputDir();
        }
        if (dir == null && target.keepAfterUse) {
            dir = target.tempFile;
        }
        if (dir != null && dir.exists()) {
            if (dir.isDirectory()) {
                deleteRecursively(dir);
            } else {
                dir.delete();
            }
        }
    }

    /**
     * True as soon as one regular file in dir is a volume of firstName for the given volume type;
     * used to tell a lone .zip or .rar from the first part of a split set.
     */
    public static boolean hasSplitSibling(DocumentFile dir, String firstName, int volType) {
        if (dir == null || firstName == null) return false;
        for (DocumentFile child : DocumentUtils.listChildren(dir, "scan SAF split siblings")) {
            if (child != null && child.isFile()
                    && child.getName() != null
                    && ArchiveVolumeUtils.isVolumeOf(volType, child.getName(), firstName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A directory counts as browsable when listFiles succeeds; a null array is treated as an empty
     * listing and still valid, and only a thrown exception, which is logged, marks it invalid.
     */
    public static boolean isValidDirectory(DocumentFile docFile) {
        if (docFile == null || !docFile.exists() || !docFile.isDirectory()) {
            return false;
        }
        DocumentFile[] children;
        try {
            children = docFile.listFiles();
            if (children == null) {
                children = new DocumentFile[0];
            }
        } catch (Exception e) {
            DocumentUtils.logDocumentFailure("probe browsable document directory", docFile.getUri(), e);
            children = null;
        }
        return children != null;
    }

    /**
     * Null-safe cancellation test.
     */
    public static boolean isCancelled(CancellableOperation control) {
        return control != null && control.isCancelled();
    }

    /**
     * Broad password test: the two markers are matched case-sensitively on the original message,
     * the keywords on a lower-cased copy. Any message containing 'password' or 'encrypted', or one
     * of the fixed keywords, matches; 'Wrong Password' matches through its lower-cased form. Null
     * gives false.
     */
    public static boolean isPasswordError(String errorMsg) {
        if (errorMsg == null) {
            return false;
        }
        final String lower = errorMsg.toLowerCase(Locale.getDefault());

        // 错误标记
        if (errorMsg.contains("PASSWORD_REQUIRED")
                || errorMsg.contains("PASSWORD_WRONG")) {
            return true;
        }

        // 英文关键词
        if (lower.contains("password required") || lower.contains("wrong password")
                || lower.contains("invalid password") || lower.contains("incorrect password")
                || lower.contains("encrypted") || lower.contains("password")) {
            return true;
        }

        // 中文关键词
        if (lower.contains("\u5bc6\u7801")
                || lower.contains("\u9700\u8981\u5bc6\u7801") || lower.contains("\u5bc6\u7801\u9519\u8bef")) {
            return true;
        }

        return false;
    }

    /**
     * Prefix test with a separator, so '/storage/emulated/0abc' is not inside
     * '/storage/emulated/0', while the root itself and '/storage/emulated/0/x' are. Canonical
     * paths are compared first, absolute paths if canonicalization throws.
     */
    public static boolean isInsideExternalStorage(File path) {
        if (path == null) return false;
        try {
            String rootPath = externalStorageRoot().getCanonicalPath();
            String target = path.getCanonicalPath();
            return target.equals(rootPath) || target.startsWith(rootPath + File.separator);
        } catch (Exception e) {
            String rootPath = externalStorageRoot().getAbsolutePath();
            String target = path.getAbsolutePath();
            return target.equals(rootPath) || target.startsWith(rootPath + File.separator);
        }
    }

    /**
     * Tries up to 20 names: 'base_stamp', then 'base_stamp_1' through 'base_stamp_19'. An existing
     * writable folder with that name is reused; otherwise the first folder mkdirs can create and
     * write to is returned. Null baseDir, or 20 failures, gives null.
     */
    public static File createUniqueOutputDir(File baseDir, String baseName) {
        if (baseDir == null) return null;
        String safeBase = baseName != null ? baseName : "\u89e3\u538b";
        safeBase = sanitizeArchiveName(safeBase);
        if (safeBase.isEmpty()) safeBase = "\u89e3\u538b";
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        for (int i = 0; i < 20; i++) {
            String suffix = i == 0 ? "" : "_" + i;
            File candidate = new File(baseDir, safeBase + "_" + stamp + suffix);
            if (candidate.exists()) {
                if (candidate.isDirectory() && StorageSettings.canWriteDirectory(candidate)) return candidate;
                continue;
            }
            if (candidate.mkdirs() && StorageSettings.canWriteDirectory(candidate)) return candidate;
        }
        return null;
    }

    /**
     * Logs which source supplied the password and only a digest summary of it, never the text;
     * apkInfo must not be null.
     */
    public static void logPasswordStage(String stage, String archiveUri, String key, ApkInfo2 apkInfo) {
        Log.w("MainActivity", "archive password stage=" + stage
                + " archive=" + (archiveUri == null ? "null" : archiveUri)
                + " fingerprint=" + truncateForLog(key)
                + " source=" + apkInfo.source
                + " candidateProvided=false"
                + " password=" + describeSecretDigest(apkInfo.password));
    }

    /**
     * Children go first because File.delete fails on a non-empty directory; delete results are
     * ignored, so entries that cannot be removed stay.
     */
    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    /** Maps step/total onto the 20..89 progress range. */
    public static int progressForStep(int step, int total) {
        // Clamps total to at least 1 and step into 0..total, then maps linearly onto 20..89 with
        // long math. Example: step 3 of 10 gives 20 + 3 * 69 / 10 = 40, step 10 of 10 gives 89,
        // and total 0 is treated as 1.
        int safeTotal = Math.max(1, total);
        int safeStep = Math.max(0, Math.min(safeTotal, step));
        int startProgress = 20;
        int endProgress = 89;
        int range = endProgress - startProgress;
        return Math.max(startProgress, Math.min(endProgress, startProgress + (int) ((long) safeStep * Math.max(0, range) / safeTotal)));
    }

    /** Maps a 0..100 progress value onto the startProgress..endProgress range. */
    public static int scaleProgress(int localProgress, int startProgress, int endProgress) {
        // Example: 50 mapped onto 0..20 gives 0 + 50 * 20 / 100 = 10, and 100 gives 20. Input
        // outside 0..100 is clamped, and a reversed range counts as zero width, so the result is
        // start.
        int clamped = Math.max(0, Math.min(100, localProgress));
        int start = startProgress;
        int end = endProgress;
        return Math.max(start, Math.min(end, start + (int) ((long) clamped * Math.max(0, end - start) / 100)));
    }

    /**
     * Folder keys always end in '/': 'a/b' becomes 'a/b/' and is filed under its parent 'a/'. The
     * children map is created only once, so adding the same folder again keeps its existing
     * children.
     */
    public static void addDirectory(PreviewState entry, String dirPath) {
        String normalized = !dirPath.endsWith("/") ? dirPath.concat("/") : dirPath;

        putNestedEntry(entry, parentPath(normalized), new ArchiveEntry(normalized, true, 0L, 0L));

        HashMap directories = entry.directoryChildren;
        if (!directories.containsKey(normalized)) {
            directories.put(normalized, new LinkedHashMap<>());
        }
    }

    /**
     * Backslashes become slashes and leading slashes are dropped, so '\dir\f.txt' and '/dir/f.txt'
     * both give 'dir/f.txt'. Null gives an empty string, which is also the key of the archive
     * root.
     */
    public static String normalizeEntryPath(String path) {
        if (path == null) return "";
        String normalized = path.replace('\\', '/');
        while (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }
        if (normalized.endsWith("/") && normalized.length() == 1) return "";
        return normalized;
    }

    /**
     * Null entries are skipped, so the result can be shorter than the input.
     */
    public static ArrayList<String> toAbsolutePaths(ArrayList<File> files) {
        ArrayList<String> paths = new ArrayList<>();
        for (File file : files) {
            if (file == null) {
                continue;
            }
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    /**
     * Blank input and parse failures both give null.
     */
    public static Uri parseUriOrNull(String value) {
        if (value == null || value.trim().isEmpty())
            return null;
        try {
            return Uri.parse(value);
        } catch (Exception e) {
            return null;
        }
    }

    /** Feeds up to 64 KiB starting at offset into the digest. */
    public static void digestChunk(RandomAccessFile raf, MessageDigest digest, long offset) throws IOException {
        // Reads at most 64 KiB from offset in 8 KiB steps and stops early at end of file. A null
        // digest, a negative offset, or one at or past the end adds nothing.
        if (digest == null) {
            return;
        }
        final long length = raf.length();
        if (offset < 0 || offset >= length) {
            return;
        }
        raf.seek(offset);
        final byte[] buffer = new byte[8192];
        int remaining = 65536;
        while (remaining > 0) {
            final int read = raf.read(buffer, 0, Math.min(buffer.length, remaining));
            if (read <= 0) {
                return;
            }
            digest.update(buffer, 0, read);
            remaining -= read;
        }
    }

    /**
     * Requests the announcement list asynchronously; the CallbackAdapter wraps an ActivityHolder
     * for this activity, so the result is handled by that callback and not by this call.
     */
    public static void fetchAnnouncements(MainActivity activity) {
        ApiClient factory = ApiClient.getInstance(activity);
        ActivityHolder task = new ActivityHolder(activity, 4);
        factory.apiService.getAnnouncements().enqueue(new CallbackAdapter(5, task));
    }

    /**
     * Picks the list icon for an archive entry; only entries of categories 1, 2, 4 and 5 inside an
     * open preview level get a content-based thumbnail, every other case gets a folder or type
     * icon.
     */
    public static void loadThumbnail(MainActivity activity, ImageView imageView,
                                     ArchiveEntry entry) {
        long size = entry.size;
        // Folders get the folder icon at once, and no archive data is read.
        if (entry.directory) {
            ApkIconLoader.setTaggedImage(imageView, null, R.drawable.ic_folder);
            return;
        }
        String display = normalizeEntryPath(entry.path);
        String lastSeg = lastPathSegment(display);
        String nameForType = (lastSeg != null ? lastSeg : display);

        int cat = ApkUtils.getFileCategory(nameForType);
        // Categories other than 1, 2, 4 and 5 get a type icon with no content token, so nothing is
        // extracted for them.
        if (cat != 1 && cat != 2 && cat != 4 && cat != 5) {
            ApkUtils.loadIcon(imageView, nameForType, null, null);
            return;
        }
        // Media entries of categories 4 and 5 over 50 MB get no preview
        int category = ApkUtils.getFileCategory(nameForType);
        // For categories 4 and 5 the limit is 50 * 1024 * 1024 = 52428800 bytes; a 60 MB entry
        // (62914560 bytes) gets an icon loaded with no name at all.
        if (category == 4 || category == 5) {
            if (size > 50L * 1024L * 1024L) {
                ApkUtils.loadIcon(imageView, null, null, null);
                return;
            }
        }
        // A thumbnail needs the open archive at the top of historyStack; without one only the type
        // icon is shown.
        PreviewState top = activity.getTopSession();
        if (top == null) {
            ApkUtils.loadIcon(imageView, nameForType, null, null);
            return;
        }
        String sigPart = top.fingerprint;
        File af = top.file;
        // Without a content fingerprint the key falls back to path, length and modification time,
        // the same form computeFileFingerprint uses when hashing fails.
        if (TextUtils.isEmpty(sigPart) && af != null) {
            sigPart = af.getAbsolutePath() + ":" + af.length() + ":" + af.lastModified();
        }
        final PreviewSession session = top.session;
        String passwordPart = top.password == null ? "" : top.password;
        Handler mainHandler = ApkIconLoader.mainHandler;
        // The token 'archive:<fingerprint>:<entry path>:<size>' identifies this entry's image; a
        // different archive, path or size yields a different token.
        String contentToken = "archive:" + (sigPart != null ? sigPart : "") + ":"
                + display + ":" + size;
        // IconLoaderTask receives the archive file, session, level and password so it can read the
        // entry; the password is passed as '' when the level has none.
        ApkUtils.loadIcon(imageView, nameForType, contentToken,
                new IconLoaderTask(activity, af, session, top, passwordPart, display, 2));
    }

    public static void openDocumentPicker(MainActivity activity) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"*/*", "vnd.android.document/directory"});
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.pickDirLauncher.launch(intent);
    }

    /**
     * A null view is ignored; any visible item hides the message, otherwise the no-results text is
     * shown.
     */
    public static void showSearchEmptyState(TextView emptyView, int itemCount) {
        if (emptyView == null) return;
        if (itemCount > 0) {
            emptyView.setVisibility(View.GONE);
            return;
        }
        emptyView.setText(R.string.picker_search_no_results);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * Empty-state text for a folder listing, chosen from the listing status.
     */
    public static void showPickerEmptyState(TextView emptyView, int itemCount, int listResult) {
        if (emptyView == null) return;
        if (itemCount > 0) {
            emptyView.setVisibility(View.GONE);
            return;
        }
        int textRes;
        // Status 2 shows the permission error, 3 the read error, and any other status the
        // empty-folder text.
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

    /**
     * Type 0 or an empty list gives null; otherwise the list is copied, sorted in volume order for
     * that type and its first file returned, so volumes itself stays unchanged.
     */
    public static File pickFirstFile(int typeIndex, ArrayList<File> volumes) {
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
                                             FilePickerAdapter adapter, Set<String> selectedItems) {
        int fileCount = 0;
        int dirCount = 0;
        // Each selected path is checked on disk: folders count as folders, anything else,
        // including a path deleted since it was chosen, counts as a file.
        for (String p : selectedItems) {
            if (new File(p).isDirectory()) dirCount++;
            else fileCount++;
        }
        selectedCountView.setText("已选: " + fileCount + " 个文件, " + dirCount + " 个文件夹");
        selectAllButton.setText(adapter.isAllSelected() ? "取消全选" : "全选");
        // The current-folder button label switches depending on whether the folder's own path is
        // in the selection.
        selectCurrentButton.setText(selectedItems.contains(currentDir.getAbsolutePath())
                ? "取消当前目录" : "选当前目录");
    }

    /**
     * Reloads a plain-path picker for currentDir and refreshes its labels and buttons.
     */
    public static void refreshPickerState(File currentDir, TextView currentPathView,
                                          TextView selectedCountView, TextView upButton,
                                          TextView selectAllButton, TextView selectCurrentButton,
                                          FilePickerAdapter adapter, Set<String> selectedItems,
                                          String query, TextView emptyView) {
        currentPathView.setText(currentDir.getAbsolutePath());
        // The up button is only usable when there is a parent to go to
        File root = resolveStorageParent(currentDir);
        // resolveStorageParent returns null at the storage root or outside it, so the up button is
        // disabled there.
        boolean canGoUp = root != null;
        upButton.setEnabled(canGoUp);
        upButton.setAlpha(canGoUp ? 1.0f : 0.4f);

        // The listing runs synchronously on the calling thread, then the current query is applied
        // to the new entries.
        ListingResult result = SafeFileLister.listDirectory(currentDir, true, true);
        int listResult = result.status;
        adapter.setEntries(result.files);
        adapter.setQuery(query);

        boolean dirAccessible = false;
        // Only status 1 can enable the two selection buttons, and only when the folder is also
        // readable; select-all additionally needs multi-select mode.
        if (listResult == 1) {
            try { dirAccessible = currentDir.canRead(); } catch (SecurityException ignored) {}
        }
        setEnabledWithAlpha(selectCurrentButton, dirAccessible);
        setEnabledWithAlpha(selectAllButton, dirAccessible && adapter.multiSelect);

        updateSelectionLabels(currentDir, selectedCountView, selectAllButton, selectCurrentButton,
                adapter, selectedItems);
        if (emptyView != null) {
            // The empty-state text uses the filtered count, so a search with no hits in a
            // non-empty folder still shows it.
            showPickerEmptyState(emptyView, adapter.getVisibleCount(), listResult);
        }
    }

    /**
     * Tree-picker counterpart of updateSelectionLabels: one item count, and a current-folder
     * button available only in noFileMode with a directory, keyed by the directory's URI string,
     * or currentPath when it has no URI.
     */
    public static void updateDocumentSelection(DocumentFile dir, String currentPath,
                                               TextView selectedCountView, TextView selectAllButton,
                                               TextView selectCurrentButton, FilePickerAdapter adapter,
                                               Set<String> selectedItems, boolean noFileMode) {
        int count = (selectedItems != null) ? selectedItems.size() : 0;
        if (selectedCountView != null) {
            selectedCountView.setText("已选: " + count + "项");
        }
        if (selectAllButton != null && adapter != null) {
            selectAllButton.setText(adapter.isAllSelected() ? "取消全选" : "全选");
        }
        if (selectCurrentButton != null) {
            boolean canSelect = noFileMode && dir != null;
            selectCurrentButton.setEnabled(canSelect);
            selectCurrentButton.setAlpha(canSelect ? 1.0f : 0.4f);
            if (canSelect) {
                String path = dir.getUri() != null ? dir.getUri().toString() : currentPath;
                boolean inSel = path != null && selectedItems != null && selectedItems.contains(path);
                selectCurrentButton.setText(inSel ? "取消选当前目录" : "选当前目录");
            } else {
                selectCurrentButton.setEnabled(false);
                selectCurrentButton.setAlpha(0.4f);
            }
        }
    }

    /**
     * Mixed file and folder picker for choosing what to compress; it uses plain paths when files
     * are reachable directly and the document-tree picker otherwise.
     */
    public static void showFilePicker(MainActivity activity) {
        // API 29 and up need no runtime permission here; older versions need
        // checkStoragePermission(2), which on refusal records state 2 and shows the permission
        // dialog instead of this picker.
        if (!needsStorageAccess()) {
            if (Build.VERSION.SDK_INT >= 29 || activity.checkStoragePermission(2)) {
                // Single-element arrays act as mutable cells shared by the listener objects
                // created below; the listeners see later assignments because they hold the array,
                // not the value.
                FilePickerAdapter[] adapterHolder = new FilePickerAdapter[1];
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
                // The current folder, starting at the shared-storage root.
                File[] category = {Environment.getExternalStorageDirectory()};
                String[] searchQuery = {""};

                // sortOptions[0] is the current sort order, shared by the adapter, the sort button
                // and its DialogTask.
                SortOption[] sortOptions = activity.buildFeatures();

                // scanLock and adapterLock are handed to the loading tasks and both go to the
                // dismiss listener when the dialog closes.
                ArchiveSession scanLock = new ArchiveSession();
                ArchiveSession adapterLock = new ArchiveSession();
                boolean[] scanCancel = {false};
                TextView[] scanTextViewRef = new TextView[1];
                Runnable[] scanRef = new Runnable[1];
                GeneralDialog[] dialogRef = new GeneralDialog[1];
                Runnable[] searchRef = new Runnable[1];

                // A fixed size lets RecyclerView skip a full relayout when items change, and
                // without an item animator a new listing appears without change animations.
                recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                recyclerView.setHasFixedSize(true);
                recyclerView.setItemAnimator(null);

                FileActionHandler listener = new FileActionHandler(activity, dialogRef,
                        selectedItems, scanRef, category, selectedCountView, selectAllButton,
                        selectCurrentButton, adapterHolder);

                FilePickerAdapter adapter = new FilePickerAdapter(selectedItems,
                        new IconLoaderTask(adapterLock, adapterHolder, category, searchQuery,
                                searchInput, scanRef, 1), null, listener,
                        new PickerAction(1, selectedCountView, selectAllButton,
                                selectCurrentButton, activity, selectedItems, adapterHolder, category),
                        true, true);
                // The adapter goes into adapterHolder only after construction; the listeners
                // passed to the constructor reach it through the array.
                adapterHolder[0] = adapter;
                adapter.extra = new PickerListener(activity, adapterLock,
                        adapterHolder, category, searchQuery, searchInput, scanRef, 1);

                adapter.setSortOrder(sortOptions[0]);
                recyclerView.setAdapter(adapterHolder[0]);

                // scanRef[0] must be set before bindInputListeners, which copies it, and before
                // the initial run below.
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
                // The search field's keyboard action and the search button both run PickerSetup.
                setupSubmitListeners(searchInput, searchBtn, pickerSetup);

                // The up button runs the relocate task, which the back-key handler below also
                // receives.
                upButton.setOnClickListener(new ClickListener(9, relocateTask));

                selectAllButton.setOnClickListener(new FileItemClickListener3(1, selectedCountView,
                        selectAllButton, selectCurrentButton, activity, selectedItems, adapterHolder, category));

                FileItemClickListener3 selectListener = new FileItemClickListener3(activity, category,
                        selectedItems, selectedCountView, selectAllButton, selectCurrentButton, adapterHolder);
                selectCurrentButton.setOnClickListener(selectListener);

                selectAllButton.setOnClickListener(new FileItemClickListener3(3,
                        selectedCountView, selectAllButton, selectCurrentButton, activity,
                        selectedItems, adapterHolder, category));

                searchInput.addTextChangedListener(new SearchTextWatcher(searchQuery, adapterHolder, updater, 3));

                // Both button listeners are left null in the builder; the handlers receive the
                // dialog through dialogRef and the show listener.
                DialogBuilder dialogBuilder = new DialogBuilder(activity);
                dialogBuilder.title = "选择文件和文件夹";
                dialogBuilder.contentView = contentView;
                dialogBuilder.cancelable = true;
                dialogBuilder.positiveText = "确定";
                dialogBuilder.positiveListener = null;
                dialogBuilder.negativeText = "取消";
                dialogBuilder.negativeListener = null;
                GeneralDialog dialog = dialogBuilder.build();

                // dialogRef is filled only after build, which is why the handlers created earlier
                // hold the array.
                dialogRef[0] = dialog;

                // The back key goes to BackKeyHandler, which shares scanCancel, searchRef, the
                // current-folder cell and the relocate task.
                DialogUtils.attachKeyListener(new BackKeyHandler(activity, scanCancel, searchRef, category,
                        relocateTask, 4), dialog);

                dialog.setOnShowListener(new DialogShowListener2(activity, dialog,
                        scanTextViewRef, scanCancel, searchRef, selectedItems, 1));

                // Closing the dialog hands both sessions to DismissCleanupListener.
                dialog.setOnDismissListener(new DismissCleanupListener(scanLock, 1, adapterLock));
                dialog.show();

                // The first scan starts right after show, with the dialog already visible.
                scanRef[0].run();
                return;
            }
        } else if (needsStorageAccess()) {
            StorageSettings pref = activity.archiveEntry;
            if (pref != null) {
                Uri saved = pref.getRootTreeUri();
                DocumentFile existing;
                if (saved != null) {
                    try {
                        // fromTreeUri can throw for a stale or malformed saved URI; that case is
                        // treated as having no root.
                        existing = DocumentFile.fromTreeUri(pref.context, saved);
                    } catch (Exception e) {
                        existing = null;
                    }
                } else {
                    existing = null;
                }
                if (existing != null) {
                    activity.pendingPickerOp = 2;
                    activity.runPendingPicker();
                    return;
                }
            }
            activity.openTreePicker(2);
        }
    }

    /**
     * Registers each non-null file with TempArtifactManager under the job's id, passing whether it
     * is a directory. Does nothing for an empty list or when no manager instance exists.
     */
    public static void grantFileUris(ArchiveJob svc, ArrayList<File> files) {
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
            temp.track(af, svc.id, af.isDirectory());
        }
    }

    /**
     * Blank or null names give a fixed default; the result keeps the original case of what
     * remains.
     */
    public static String stripArchiveExtension(String name) {
        if (name == null || name.trim().isEmpty()) {
            return "\u89e3\u538b";
        }
        String result = name.trim();
        // 移除分卷后缀 .7z.001 / .zip.001 / .rar.001
        result = result.replaceAll("\\.(7z|zip|rar)\\.\\d{3}$", "");
        String lower = result.toLowerCase(java.util.Locale.getDefault());
        String[] compoundExts = {".tar.gz", ".tar.bz2", ".tar.xz", ".tar.zst", ".tar.zstd",
                ".tgz", ".tbz2", ".tbz", ".txz", ".tzst"};
        // Compound endings are checked before single ones, so 'photos.tar.gz' loses '.tar.gz' and
        // not just '.gz'. Matching uses a lower-cased copy, so 'Photos.TGZ' gives 'Photos'.
        for (String ext : compoundExts) {
            if (lower.endsWith(ext)) {
                return result.substring(0, result.length() - ext.length());
            }
        }
        String[] singleExts = {".7z", ".zip", ".rar", ".tar", ".gz", ".bz2",
                ".xz", ".zst", ".zstd", ".lz4", ".iso", ".cab", ".lzh", ".arj", ".wim"};
        // Only the first matching single extension is removed: 'x.zip' gives 'x', and a name with
        // no known extension is returned trimmed.
        for (String ext : singleExts) {
            if (lower.endsWith(ext)) {
                result = result.substring(0, result.length() - ext.length());
                break;
            }
        }
        return result;
    }

    /**
     * Files an entry under its parent folder's key in entriesByDir.
     */
    public static void putNestedEntry(PreviewState state, String normDir, ArchiveEntry full) {
        // One insertion-ordered map per folder keeps entries in archive order; a second entry with
        // the same path replaces the first.
        HashMap entriesByDir = state.entriesByDir;
        LinkedHashMap map = (LinkedHashMap) entriesByDir.get(normDir);
        if (map == null) {
            map = new LinkedHashMap<>();
            entriesByDir.put(normDir, map);
        }
        map.put(full.path, full);
    }

    /**
     * Joins with exactly one slash where possible: a blank name gives base, a blank base gives
     * name, a base ending in '/' is joined directly, so ('a/', 'b') gives 'a/b', and otherwise
     * PathJoiner.join receives base, '/' and name.
     */
    public static String joinPath(String base, String name) {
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

    /**
     * Binary units with one decimal (two for GB) in the default locale: 1023 gives '1023 B', 1536
     * gives '1.5 KB' and 1572864 gives '1.5 MB'.
     */
    public static String formatFileSize(long size) {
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

    /**
     * Registers a job's outputs with TempArtifactManager: outputFile only when the plan is staged,
     * outputDir whenever given. Without a manager nothing is tracked.
     */
    public static void grantOutputUris(ArchiveJob svc, ExtractResult plan, File outputFile, File outputDir) {
        TempArtifactManager temp = TempArtifactManager.instance;
        if (temp == null) return;
        if (plan != null && plan.isStaged() && outputFile != null) {
            temp.track(outputFile, svc.id, true);
        }
        if (outputDir != null) {
            temp.track(outputDir, svc.id, false);
        }
    }

    /**
     * Returns the password the vault holds for this key, or '' when there is none, the vault is
     * missing or the key is empty.
     */
    public final String resolveDisplayName(String path) {
        if (archiveReader == null || TextUtils.isEmpty(path)) return "";
        String p = archiveReader.getArchivedPassword(path);
        return TextUtils.isEmpty(p) ? "" : p;
    }

    /**
     * Each call replaces archiveSession with a new operation and posts a UI refresh for it; the
     * previous operation is not cancelled here.
     */
    public final CancellableOperation createResultHolder() {
        CancellableOperation holder = new CancellableOperation();
        this.archiveSession = holder;
        runOnUiThread(new RefreshRunnable(this, holder, 0));
        return holder;
    }

    /**
     * Picks where a compress or extract job writes, returning either a writable local folder, a
     * staging folder plus a document-tree URI, or an error message.
     */
    public final ExtractResult resolveStageTarget(boolean compress) {
        Uri uri;
        StorageSettings svc = this.storageHelper;
        // Output type 2 is a document tree: work is staged in a private folder and copied out
        // afterwards. Other types write straight to a local directory.
        DataEntry outChoice = svc.loadOutputConfig(compress);
        int type = outChoice.version;
        final String name = outChoice.label;
        if (type == 2) {
            String uriStr = outChoice.path;
            uri = null;
            if (uriStr != null && !uriStr.isEmpty()) {
                try {
                    uri = Uri.parse(uriStr);
                } catch (Exception ignored) {
                }
            }
            // The tree is probed for write access first; a tree that fails the probe, or an
            // unparsable URI, returns an error result asking for another location.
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
                // The first writable of three staging folders is used, under the app's download
                // files, files and cache directories, each a fixed subfolder named by mode so
                // compression and extraction keep separate staging areas.
                for (File cand : stageCandidates) {
                    if (StorageSettings.canWriteDirectory(cand)) {
                        stageRoot = cand;
                        break;
                    }
                }
                if (stageRoot == null) {
                    return new ExtractResult(null, uri, outChoice.name, null,
                            "\u65e0\u6cd5\u521b\u5efa\u4e34\u65f6\u5de5\u4f5c\u76ee\u5f55\uff0c\u8bf7\u68c0\u67e5\u5b58\u50a8\u7a7a\u95f4");
                }
                String saveName = outChoice.name;
                // A blank saved name is replaced by a description of the tree URI.
                if (saveName == null || saveName.trim().isEmpty()) {
                    saveName = StorageSettings.describeTreeUri(this, uri);
                }
                return new ExtractResult(stageRoot, uri, saveName, null, null);
            } else {
                return new ExtractResult(null, uri, outChoice.name, null,
                        "\u6240\u9009\u7cfb\u7edf\u76ee\u5f55\u4e0d\u53ef\u7528\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u5176\u4ed6\u4f4d\u7f6e");
            }
        } else {
            ArrayList<File> candidates = new ArrayList<>();
            // Candidates in order: the explicit folder for type 1, public Downloads, app
            // Downloads, app files, app cache.
            File explicit = (type == 1 && name != null)
                    ? new File(name) : null;
            if (explicit != null) candidates.add(explicit);
            candidates.add(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
            candidates.add(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS));
            candidates.add(getFilesDir());
            candidates.add(getCacheDir());

            Set<String> seen = new HashSet<>();
            for (File candidate : candidates) {
                // Null entries and duplicates by absolute path are skipped, so a folder listed
                // twice is probed once.
                if (candidate == null || !seen.add(candidate.getAbsolutePath())) continue;
                if (!StorageSettings.canWriteDirectory(candidate)) continue;
                String notice = null;
                // A notice is attached only when an explicit folder was set and a different one
                // was chosen.
                if (explicit != null && !candidate.getAbsolutePath().equals(explicit.getAbsolutePath())) {
                    notice = StringFormats.concat("\u539f", compress ? "\u538b\u7f29" : "\u89e3\u538b", "\u76ee\u5f55\u4e0d\u53ef\u7528\uff0c\u5df2\u81ea\u52a8\u5207\u6362\u5230\u53ef\u5199\u76ee\u5f55");
                }
                return new ExtractResult(candidate, null, candidate.getAbsolutePath(), notice, null);
            }
            return new ExtractResult(null, null, null, null,
                    "\u65e0\u6cd5\u627e\u5230\u53ef\u5199\u5165\u7684\u8f93\u51fa\u76ee\u5f55");
        }
    }

    /**
     * Wires enter, key, focus and go-button handlers to one shared PathCheckTask. Nothing is
     * wired when pathInput or reload is null, or when currentDir is empty. currentDir itself must
     * not be null. The go button is optional.
     */
    public final void bindInputListeners(EditText pathInput, TextView goButton, File[] currentDir, EditText searchInput,
            String[] currentPath, Runnable reload) {
        if (pathInput != null && currentDir.length != 0 && reload != null) {
            PathCheckTask action = new PathCheckTask(this, pathInput, currentDir, currentPath, searchInput, reload, 0);
            pathInput.setOnEditorActionListener(new EditorActionListener2(action, 0));
            pathInput.setOnKeyListener(new KeyClickListener(action, 0));
            pathInput.setOnFocusChangeListener(new FocusChangeListener(pathInput, currentDir, action, 0));
            if (goButton != null) {
                goButton.setOnClickListener(new ClickListener(5, action));
            }
        }
    }

    /**
     * Display name of a URI.
     */
    public final String getFileNameFromUri(Uri uri) {
        // Content URIs are asked for their display name; if that gives null, or for other schemes,
        // the last path segment of uri.getPath() is used.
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
     * Runs the tree picker requested by pendingPickerOp once a granted root exists.
     */
    public final void runPendingPicker() {
        // Read and reset before acting, so one picker request triggers at most one run even if
        // this is called again.
        int op = pendingPickerOp;
        pendingPickerOp = 1;

        if (op == 2) {
            DocumentFile root;
            StorageSettings settings = this.archiveEntry;
            if (settings != null) {
                Uri uri = settings.getRootTreeUri();
                if (uri != null) {
                    try {
                        root = DocumentFile.fromTreeUri(settings.context, uri);
                    } catch (Exception ignored) {
                        root = null;
                    }
                } else {
                    root = null;
                }
            } else {
                root = null;
            }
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
            // selectedPaths holds the chosen documents; currentDirectory and treeUrl track the
            // folder shown and its display path, both starting at the granted root.
            DocumentFile[] currentDirectory = {root};
            String[] treeUrl = new String[1];
            String rootPath = treeUrl[0] = getRootPath();
            // currentSort starts as an empty string and is shared with the search watcher and the
            // loaders.
            String[] currentSort = {""};
            // adapterPtr[0] is the current sort option, shared by the adapter and the sort button.
            SortOption[] adapterPtr = buildFeatures();
            ArrayList currentFiles = new ArrayList<>();
            // Three ArchiveSession objects shared by the loaders; the dismiss listener receives
            // all three.
            ArchiveSession resultDialog = new ArchiveSession();
            ArchiveSession dialogActionHandler = new ArchiveSession();
            ArchiveSession onNextDirectoryRequested = new ArchiveSession();
            boolean[] progressRestore = {false};
            TextView[] persistedRoot = new TextView[1];
            GeneralDialog[] dialogHolder = new GeneralDialog[1];
            Runnable[] dialogActionHuman = new Runnable[1];
            Runnable[] dialogExecutor = new Runnable[1];

            rvFiles.setLayoutManager(new LinearLayoutManager(this));
            rvFiles.setHasFixedSize(true);
            rvFiles.setItemAnimator(null);

            FilePickerAdapter[] adapter = new FilePickerAdapter[1];
            FilePickerAdapter selectorAdapter = new FilePickerAdapter(selectedPaths,
                    new ConfirmListener(onNextDirectoryRequested, adapter, currentFiles, currentDirectory, treeUrl,
                            currentSort, etSearch, dialogActionHuman, 0),
                    null,
                    new SelectionListener(this, currentDirectory, dialogHolder, selectedPaths, dialogActionHuman, treeUrl,
                            tvSelectedCount, btnSelectAll, btnSelectCurrent, adapter),
                    new FilterListener(0, tvSelectedCount, btnSelectAll, btnSelectCurrent, this, selectedPaths, adapter,
                            currentDirectory, treeUrl),
                    true);
            // adapter[0] is filled after construction; the listeners passed to the constructor
            // reach the adapter through this array.
            adapter[0] = selectorAdapter;
            selectorAdapter.onFileChosen = new ArchiveChoiceListener(this, rootPath, onNextDirectoryRequested, adapter,
                    currentFiles, currentDirectory, treeUrl, currentSort, etSearch, dialogActionHuman, 0);
            // Multi-select is switched on after construction, and applySelectionMode applies it
            // before the adapter is attached.
            selectorAdapter.multiSelect = true;
            selectorAdapter.applySelectionMode();
            adapter[0].setSortOrder(adapterPtr[0]);
            rvFiles.setAdapter(adapter[0]);

            // dialogActionHuman[0] is the directory loader; it must exist before
            // setupTreePathInput, which receives it by value, and it also performs the initial
            // load.
            dialogActionHuman[0] = new OpenArchiveRunnable(this, onNextDirectoryRequested, adapter, dialogActionHandler,
                    currentDirectory, root, dialogHolder, treeUrl, currentFiles, rootPath, etCurrentPath, tvSelectedCount,
                    btnUp, btnSelectAll, btnSelectCurrent, btnGoPath, etSearch, rvFiles, layoutLoading, tvEmpty,
                    selectedPaths, currentSort, resultDialog, progressRestore, persistedRoot);
            // busyUpdater is passed to setupTreePathInput for its path action.
            PasswordTask busyUpdater = new PasswordTask(this, adapter, progressRestore, layoutLoading, tvEmpty,
                    rvFiles, etCurrentPath, etSearch, btnGoPath, btnUp, btnSelectAll, btnSelectCurrent, persistedRoot, 0);

            bindSortButton(btnSort, adapterPtr, new ItemVisibilityUpdater(adapter, adapterPtr, tvEmpty, 1));
            setupTreePathInput(etCurrentPath, btnGoPath, root, rootPath, currentDirectory, treeUrl, etSearch, currentSort,
                    dialogActionHuman[0], dialogActionHandler, busyUpdater);

            // The search runnable receives nearly all dialog state so it can lock the controls and
            // list results itself.
            ImportRunnable searchActionExecutor = new ImportRunnable(this, etSearch, onNextDirectoryRequested, adapter,
                    currentSort, dialogActionHuman, resultDialog, dialogActionHandler, progressRestore, layoutLoading,
                    tvEmpty, rvFiles, etCurrentPath, btnGoPath, btnUp, btnSelectAll, btnSelectCurrent, btnSearch,
                    persistedRoot, dialogExecutor, currentFiles, currentDirectory, treeUrl, tvSelectedCount,
                    selectedPaths, root, rootPath, 0);
            setupSubmitListeners(etSearch, btnSearch, searchActionExecutor);

            // The up button and the back handler both work from currentFiles.
            btnUp.setOnClickListener(new RestoreLastClickListener(currentFiles, currentDirectory, treeUrl, currentSort, etSearch,
                    dialogActionHuman, 0));
            btnSelectAll.setOnClickListener(new FileItemClickListener2(1, tvSelectedCount, btnSelectAll, btnSelectCurrent,
                    this, selectedPaths, adapter, currentDirectory, treeUrl));
            FileItemClickListener2 onSelectCurrentClicked = new FileItemClickListener2(this, currentDirectory,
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
            GeneralDialog pick = builder.build();
            // dialogHolder is filled after build; earlier listeners read the dialog through the
            // array.
            dialogHolder[0] = pick;
            DialogUtils.bindAction(new BackNavigationTask(progressRestore, dialogExecutor, currentFiles, btnUp, 1), pick);
            pick.setOnShowListener(new ShowDialogListener(this, pick, persistedRoot, progressRestore, dialogExecutor,
                    adapter, false, rootPath, currentDirectory, treeUrl));
            pick.setOnDismissListener(new DismissListener(resultDialog, dialogActionHandler, onNextDirectoryRequested, 0));
            pick.show();

            // 初始加载
            dialogActionHuman[0].run();
            return;
        }
        // The archive pickers for one file (3) or split volumes (4) go through showFilePicker2,
        // which checks the root itself.
        if (op == 3) {
            showFilePicker2(false);
            return;
        }
        if (op == 4) {
            showFilePicker2(true);
        }
    }

    /**
     * Turns the dialog's negative button into a link-coloured, enabled action whose click runs
     * DialogClickListener with the given flags and runnable. Does nothing without a dialog or
     * negative button.
     */
    public final void styleLinkButton(GeneralDialog dialog, boolean[] actionHandler, Runnable dialogHandler) {
        if (dialog == null) {
            return;
        }
        TextView button = dialog.negativeButton;
        if (button == null) {
            return;
        }
        button.setTextColor(ColorUtils.getColor(this, R.color.link));
        button.setEnabled(true);
        button.setAlpha(1.0f);
        button.setOnClickListener(new DialogClickListener(actionHandler, dialogHandler, dialog, 0));
    }

    /**
     * Resumes the operation that waited for storage access.
     */
    public final void continueAfterStoragePermission() {
        // archiveState is read and reset first, so one permission result resumes at most one
        // request: 2 reopens the compression source chooser, 3 the extraction type dialog,
        // anything else does nothing.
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
     * Local path behind a URI, or null when DialogUtils cannot map it to a file.
     */
    public final String getFilePathFromUri(Uri uri) {
        File file = DialogUtils.resolveFileFromUri(this, uri);
        return file != null ? file.getAbsolutePath() : null;
    }

    /**
     * Opens file as the preview source of the top level and lists it; on failure it reports the
     * error, records a password retry, or pops the level after a cancel.
     */
    public final void startPreview(File file, boolean keepAfterUse, String displayName, String overridePassword) {
        // No level is pushed here: the top level is reused, or created when the stack is empty.
        // shouldStartNewSession is true only when a parent level lies below the top.
        PreviewState session = getTopSession();
        boolean shouldStartNewSession = session != null && historyStack.size() > 1;

        if (session == null) {
            session = new PreviewState();
            historyStack.addLast(session);
        }

        // The old source is kept aside and closed only after the new one is installed, so the
        // level never points at a closed session.
        Closeable previousSource = session.session;

        session.file = file;
        session.keepAfterUse = keepAfterUse;
        // tempFile records the file for later deletion only when keepAfterUse is set.
        session.tempFile = keepAfterUse ? file : null;
        session.displayName = displayName;
        session.sourceUri = previewUri;
        session.title = displayName;
        session.fingerprint = computeFileFingerprint(file);
        // For an inner archive with no override password only the password cached for this
        // fingerprint is used; the field, memory and default passwords are tried on the outer
        // level or when an override is given.
        if (shouldStartNewSession && TextUtils.isEmpty(overridePassword)) {
            session.password = resolveDisplayName(session.fingerprint);
        } else {
            session.password = resolvePassword(session.fingerprint, overridePassword, null).password;
        }
        String password = session.password;
        byte[] bytes = ArchivePreviewUtils.BYTES;
        FilePreviewSession source = new FilePreviewSession(file, keepAfterUse, keepAfterUse ? file : null, displayName,
                password);
        session.session = source;
        if (previousSource != null && previousSource != source) {
            try {
                previousSource.close();
            } catch (Exception ignored) {
            }
        }

        // The display name is logged only as a digest summary.
        logPreviewState("preview-run-resolved", attemptCounter.incrementAndGet(), session,
                "display=" + describeSecretDigest(displayName));
        // Mirrors the level into the activity fields before listing, so callbacks during
        // populatePreview see the new source.
        applyPreviewSource();
        try {
            populatePreview(session, new ActivityHolder(this, 0));
            // A cancel arriving after the listing still aborts here, before the password is cached
            // and the preview shown.
            CancellableOperation job = this.archiveSession;
            if (job != null) job.throwIfCancelled();
            // The password is cached only when the listing verified it (see cachePasswordChecked).
            cachePasswordChecked(session.fingerprint, session.password);
            String label = session.title;
            ArchiveListing entry = session.listing;
            runOnUiThread(new TextUpdateTask(this, false, label, entry));
        } catch (Exception e) {
            // Real failures keep the level and show the message; a password failure also records a
            // retry, with child_archive or current_archive scope, unless one is already pending. A
            // cancellation pops the level through resetState2 and shows a toast.
            if (!isCancelled(this.archiveSession) && !CancellableOperation.isCancellation(e)) {
                String message = e.getMessage();
                if (isPasswordError(message) && this.currentEntry == null) {
                    setRetryPending(shouldStartNewSession ? "child_archive" : "current_archive", session, null, null,
                            null);
                }
                runOnUiThread(new MessageTask(this, message, 0));
                return;
            }
            resetState2();
            runOnUiThread(new ToastTask(this, 4));
        }
    }

    /**
     * Labels the sort button and binds its click to SortClickListener with the shared option array
     * and the change callback.
     */
    public final void bindSortButton(TextView view, SortOption[] sortOrder, Runnable onChanged) {
        // A null view or empty array leaves the button unbound. A null current option is labelled
        // with the defaults, but the array itself is not changed.
        if (view != null && sortOrder.length != 0) {
            SortOption order = sortOrder[0];
            if (order == null) {
                order = SortOption.defaults();
            }
            StringBuilder builder = new StringBuilder();
            int mode = order.sortType;
            // Label = sort key (type 1 modification time, 3 size, 4 file type, any other value
            // name) plus an up arrow when ascending or a down arrow when descending.
            view.setText(builder.append(mode == 1 ? "\u6309\u4fee\u6539\u65f6\u95f4"
                    : mode == 3 ? "\u6309\u6587\u4ef6\u5927\u5c0f"
                    : mode == 4 ? "\u6309\u6587\u4ef6\u7c7b\u578b" : "\u6309\u6587\u4ef6\u540d\u79f0").append(" ")
                    .append(order.ascending ? "\u2191" : "\u2193").toString());
            view.setOnClickListener(new SortClickListener(this, sortOrder, view, onChanged, 1));
        }
    }

    /**
     * Same guards as bindInputListeners. Only an editor action and the go button trigger the
     * action here; there are no key or focus handlers.
     */
    public final void setupTreePathInput(EditText pathInput, TextView goButton, DocumentFile root, String rootPath,
            DocumentFile[] currentDirectory, String[] currentPath, EditText searchInput, String[] searchQuery,
            Runnable reload, ArchiveSession pendingAction, Runnable busyUpdater) {
        if (pathInput != null && currentDirectory.length != 0 && reload != null) {
            UiActionTask action = new UiActionTask(this, pathInput, rootPath, busyUpdater, pendingAction, root,
                    currentDirectory, currentPath, searchQuery, searchInput, reload);
            pathInput.setOnEditorActionListener(new EditorActionListener2(action, 1));
            if (goButton != null) {
                goButton.setOnClickListener(new ClickListener(6, action));
            }
        }
    }

    /**
     * Content key for a URI, used to name its cache copy.
     */
    public final String computeUriKey(Uri uri, long size) {
        // Null URI gives null. A URI that maps to an existing local file uses
        // computeFileFingerprint, so one file opened by path or by URI gets the same key.
        if (uri == null) return null;

        String pathFromUri = getFilePathFromUri(uri);
        if (pathFromUri != null) {
            File file = new File(pathFromUri);
            if (file.exists()) return computeFileFingerprint(file);
        }
        try {
            // 以大小和首、中、尾三段内容计算指纹。
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // Same layout as computeFileFingerprint: eight big-endian length bytes, then head,
            // middle and tail chunks read from the stream; with an accurate size a local file and
            // its stream hash alike.
            for (int shift = 56; shift >= 0; shift -= 8) {
                digest.update((byte) (size >>> shift));
            }
            updateFingerprint(uri, digest, 0L);
            if (size > 65536L) {
                updateFingerprint(uri, digest, Math.max(0L, size / 2L - 32768L));
                updateFingerprint(uri, digest, Math.max(0L, size - 65536L));
            }
            return toHex(digest.digest());
        } catch (Exception ignored) {
            // If hashing fails, the URI string and size form the key.
            return uri.toString() + ":" + size;
        }
    }

    /**
     * Makes a local copy of a preview source in the cache and returns it, reusing an earlier copy
     * when possible; null when even the fallback copy fails.
     */
    public final File cachePreviewSource(Uri uri, CancellableOperation cancellable) {
        if (uri == null) {
            return null;
        }
        try {
            // The cache file is named 'preview_src_' plus the key and the original extension, so
            // reopening the same content finds the earlier copy.
            long size = getSourceSizeWithFallback(uri);
            String key = computeUriKey(uri, size);
            String fileNameForExt = getFileNameFromUri(uri);
            String ext = "";
            if (fileNameForExt != null) {
                int dot = fileNameForExt.lastIndexOf('.');
                // The extension runs from the last dot, dot included; a name without a dot adds
                // none.
                if (dot >= 0 && dot < fileNameForExt.length()) ext = fileNameForExt.substring(dot);
            }
            File file = new File(getCacheDir(), "preview_src_" + key + ext);
            if (file.exists() && file.isFile()) {
                // An existing copy is reused when the size is unknown (0) or equal; a size
                // mismatch deletes the stale copy and copies again.
                if (size <= 0L || file.length() == size) {
                    runOnUiThread(new ToastTask(this, 1));
                    return file;
                }
                file.delete();
            }
            // Checks cache space before copying; a shortage throws a message-bearing exception.
            ensurePreviewCacheSpace(size);
            File copied = copyUriToTarget(uri, file, size, cancellable);
            // A failed copy becomes an IOException so the fallback below runs.
            if (copied == null) {
                throw new IOException("Unable to copy preview source to cache");
            }
            return copied;
        } catch (CancelException protocolError) {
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
                // The target is registered with the operation before writing, so a cancelled copy
                // can be cleaned up.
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

                        // Unknown size skips progress; otherwise updates are limited to one per
                        // 200 ms.
                        if (size <= 0L) continue;
                        totalRead += read;
                        long now = System.currentTimeMillis();
                        if (now - lastUpdate <= 200L) continue;
                        // Copying fills the 0..20 part of the bar: 40% copied gives
                        // scaleProgress(40, 0, 20) = 8, and the percentage is capped at 99 until
                        // the copy ends.
                        int percent = scaleProgress((int) Math.min(99L, 100L * totalRead / size), 0, Math.max(1, 20));
                        String status = "\u590d\u5236\u4e2d: " + fileName;
                        runOnUiThread(new MessageRunnable(this, percent, status, 0));
                        lastUpdate = now;
                    }
                }
                // The closing update posts 20, the top of the copy range.
                if (size > 0L) {
                    int full = scaleProgress(100, 0, Math.max(1, 20));
                    runOnUiThread(new MessageRunnable(this, full, fileName, 1));
                }
                return cacheFile;
            } catch (CancelException cancelled) {
                throw cancelled;
            } catch (Exception e2) {
                e2.printStackTrace();
                // Other failures end with null; the caller must handle a missing preview source.
                return null;
            }
        }
    }

    /**
     * Records a password retry in currentEntry and logs it; the recorded action is what runs once
     * a password is supplied.
     */
    public final void setRetryPending(String scope, PreviewState session, NestedPreviewRequest record, String entryName,
            Runnable action) {
        // busy2 and currentEntry are set together here and cleared together by resetState and
        // resetState2.
        busy2 = true;
        String displayName = null;
        String fingerprint = session != null ? session.fingerprint : null;
        // A nested request's display name takes precedence over the level's.
        if (record != null) {
            displayName = record.displayName;
        } else if (session != null) {
            displayName = session.displayName;
        }
        // depth is the nesting level at the moment of the failure.
        int depth = historyStack.size();
        long attempt = attemptCounter.incrementAndGet();
        EntryHolder pending = currentEntry = new EntryHolder(scope, fingerprint, entryName, displayName, depth, attempt,
                action);
        // The level's sessionId lets findSessionByName find this level again even after other
        // levels are pushed.
        pending.sessionId = session != null ? session.sessionId : null;
        // Entry and display names are logged only as digest summaries.
        String details = StringHelper.start("scope=", scope, " entry=").append(describeSecretDigest(entryName))
                .append(" display=").append(describeSecretDigest(currentEntry.displayName)).toString();
        logPreviewState("retry-pending-set", pending.attemptId, session, details);
    }

    /**
     * Source size with a file-descriptor fallback.
     */
    public final long getSourceSizeWithFallback(Uri uri) {
        // Falls back to the descriptor's stat size when the query gives 0 or less; getStatSize
        // reports -1 when unknown, which clamps to 0, and any open failure also gives 0.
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
     * Size of a file: or content: URI, 0 when unknown.
     */
    public final long querySourceSize(Uri uri) {
        if (uri != null) {
            // file: URIs use File.length when the file exists; content: URIs ask the provider with
            // a default of 0; every other case gives 0, which callers treat as unknown.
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

    /**
     * Starts compressing the given URIs on a worker thread with the password from the field.
     */
    public final void startCompression(ArrayList<Uri> items) {
        selectedItems = new ArrayList<Uri>(items);
        warnMissingDirectory(true);
        // The password is read here on the UI thread and passed to the worker.
        String password = (passwordInput.getText() != null) ? passwordInput.getText().toString() : "";
        dialogHelper.showProgress("正在压缩", null);
        dialogHelper.setProgressMessage("准备中...");
        // The progress dialog is shown and the operation created before the worker starts, so a
        // cancel is possible at once.
        final CancellableOperation job = createResultHolder();
        new Thread(new ShowMessageRunnable(this, job, items, password)).start();
    }

    /**
     * Opens one archive after a password check.
     */
    public final void openArchiveUri(Uri uri) {
        // Warns once about a missing extraction folder, then asks for a password if none is known
        // before opening.
        warnMissingDirectory(false);
        confirmPasswordThen(new UriOpenTask(this, uri, 1));
    }

    /**
     * Returns true when the message was handled here: a password problem dismisses progress and
     * asks again, with title and text chosen by whether the password was wrong or missing; a
     * corruption message shows a failure dialog and clears the source fields. Anything else, or
     * null, returns false for the caller.
     */
    public final boolean handleArchiveError(String errorMessage) {
        if (errorMessage != null) {
            String errorMsgLower = errorMessage.toLowerCase();
            boolean isPasswordRequired = (errorMessage.contains("PASSWORD_REQUIRED") || (errorMsgLower.contains("\u9700\u8981\u5bc6\u7801") || (errorMsgLower.contains("password required") || (errorMsgLower.contains("\u5df2\u52a0\u5bc6") || errorMsgLower.contains("encrypted")))));
            boolean isPasswordWrong = (errorMessage.contains("PASSWORD_WRONG") || (errorMsgLower.contains("\u5bc6\u7801\u9519\u8bef") || (errorMsgLower.contains("\u5bc6\u7801\u4e0d\u6b63\u786e") || (errorMsgLower.contains("wrong password") || errorMsgLower.contains("invalid password")))));
            // Any message mentioning 'password' or the fixed keyword is treated as a password
            // problem even without a marker.
            if (isPasswordRequired || isPasswordWrong || errorMsgLower.contains("password") || errorMsgLower.contains("\u5bc6\u7801")) {
                dialogHelper.dismissProgress();
                String title = isPasswordWrong ? "\u5bc6\u7801\u9519\u8bef" : "\u9700\u8981\u5bc6\u7801";
                String message = isPasswordWrong ? "\u60a8\u8f93\u5165\u7684\u5bc6\u7801\u4e0d\u6b63\u786e\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165" : "\u8be5\u538b\u7f29\u6587\u4ef6\u5df2\u52a0\u5bc6\uff0c\u8bf7\u8f93\u5165\u5bc6\u7801";
                runOnUiThread(new DialogRunnable(this, title, message, 0));
                return true;
            }
            // Corruption is checked only after the password case, so a message matching both is
            // handled as a password problem.
            if ((errorMsgLower.contains("crc check failed") || (errorMsgLower.contains("corrupt") || (errorMsgLower.contains("\u635f\u574f") || (errorMsgLower.contains("\u65e0\u6548\u7684zip") || (errorMsgLower.contains("invalid zip") || (errorMsgLower.contains("\u65e0\u6548\u7684zip\u5206\u5377") || (errorMsgLower.contains("\u4e34\u65f6 zip \u6587\u4ef6\u65e0\u6548") || errorMsgLower.contains("\u6587\u4ef6\u5934\u8bfb\u53d6\u5931\u8d25"))))))))) {
                dialogHelper.showMessageDialog("\u89e3\u538b\u5931\u8d25", "\u6587\u4ef6\u5df2\u635f\u574f\u6216\u538b\u7f29\u5305\u4e0d\u5b8c\u6574", null);
                clearPaths();
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for a compressed archive's name and passes it to onConfirm.
     */
    public final void showRenameDialog(String defaultName, PathCallback onConfirm) {
        // The field is prefilled and fully selected, so typing replaces the default name.
        EditText editText = new EditText(this);
        editText.setText(defaultName);
        editText.setHint("请输入压缩包名称");
        editText.setSingleLine(true);
        styleEditText(editText);
        editText.selectAll();
        FrameLayout container = new FrameLayout(this);
        // The margin is 20dp, so
        // at density 2.0 the sides get 40px and the top gets 20px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int margin = (int) (20 * getResources().getDisplayMetrics().density);
        layoutParams.setMargins(margin, margin / 2, margin, 0);
        editText.setLayoutParams(layoutParams);
        container.addView(editText);
        DialogBuilder builder = new DialogBuilder(this);
        builder.title = "设置压缩包名称";
        builder.message = "文件将保存为：名称.mxa";
        builder.contentView = container;
        builder.positiveText = "确定";
        builder.positiveListener = null;
        builder.negativeText = "取消";
        builder.negativeListener = null;
        final GeneralDialog dialog = builder.build();
        // Both builder listeners are null; InputDialogShowListener receives the dialog, field and
        // callback once the dialog is shown.
        dialog.setOnShowListener(new InputDialogShowListener(dialog, onConfirm, editText, this, defaultName));
        dialog.show();
        editText.requestFocus();
        // The keyboard is requested 200 ms after show and focus, through a post on the field.
        editText.postDelayed(new ShowKeyboardRunnable(this, editText, 0), 200L);
    }

    /**
     * Opens a picked document as a single archive, or collects its sibling volumes when it belongs
     * to a split set.
     */
    public final void handleSelectedFile(DocumentFile parentNode, DocumentFile docNode) {
        // Missing or non-file documents only toast.
        if (docNode.exists() && docNode.isFile()) {
            warnMissingDirectory(false);
            String fileName = docNode.getName();
            int detectedType = 0;
            if (fileName != null && !fileName.trim().isEmpty()) {
                detectedType = ArchiveVolumeUtils.detectVolumeType(fileName);
            }
            // A plain .zip or .rar may still be the first volume of a split archive
            if (detectedType == 0 && fileName != null) {
                // For 'set.zip', a sibling of type 2 based on 'set' marks a split set; for
                // 'set.rar', a sibling of type 4.
                String fileNameLower = fileName.toLowerCase(Locale.ROOT);
                if (parentNode != null && parentNode.exists() && parentNode.isDirectory()) {
                    if (fileNameLower.endsWith(".zip")) {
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
            // Not a split set: opened as one archive.
            if (detectedType == 0) {
                openArchiveUri(docNode.getUri());
                return;
            }
            String filename = docNode.getName();
            ArrayList<Uri> partUris = new ArrayList<Uri>();
            if (parentNode != null && filename != null) {
                String baseName = ArchiveVolumeUtils.getVolumeBaseName(detectedType, filename);
                if (baseName != null && !baseName.trim().isEmpty()) {
                    ArrayList<DocumentFile> matchingParts = new ArrayList<DocumentFile>();
                    // Every matching sibling in the parent is collected, the picked file included,
                    // then sorted with ComparatorByKey for this type so the volumes are in order.
                    for (DocumentFile child : ContextUtils.listChildren(parentNode, "collect SAF split siblings")) {
                        if (child != null && child.isFile() && child.getName() != null && ArchiveVolumeUtils.isVolumeOf(detectedType, child.getName(), baseName)) {
                            matchingParts.add(child);
                        }
                    }
                    Collections.sort(matchingParts, new ComparatorByKey(this, detectedType, 0));
                    ArrayList<Uri> sortedUris = new ArrayList<Uri>();
                    for (DocumentFile node : matchingParts) {
                        sortedUris.add(node.getUri());
                    }
                    partUris = sortedUris;
                }
            }
            // With only one volume found a toast points to the split mode instead.
            if (partUris.size() > 1) {
                extractSplitArchive(partUris, detectedType);
            } else {
                ColorResources.showToast(0, this, "\u68c0\u6d4b\u5230\u5206\u5377\u538b\u7f29\u5305\uff0c\u8bf7\u9009\u62e9\u201c\u9009\u62e9\u5206\u5377\u89e3\u538b\u201d\u5e76\u52fe\u9009\u5168\u90e8\u5206\u5377\u6587\u4ef6");
            }
        } else {
            ColorResources.showToast(0, this, "\u6587\u4ef6\u4e0d\u5b58\u5728");
        }
    }

    /**
     * Shows the preview dialog for the top level, rebuilt each time from the level's stored
     * listing, path, selection and search text.
     */
    public final void showArchivePreview(String title, ArchiveListing listing) {
        // Needs a current level; without one nothing is shown.
        PreviewState session = getTopSession();
        if (session == null) {
            return;
        }
        if (listing != null) {
            session.listing = listing;
        }
        // A non-blank title replaces the level's; otherwise a fixed default is used only when the
        // level has none.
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
            folderCount = currentListing.directoryCount;
            fileCount = currentListing.fileCount;
        }
        // The summary counts come from the listing's totals, not from the folder shown.
        summaryView.setText("\u5171 " + (folderCount + fileCount) + " \u4e2a\u6761\u76ee\uff08" + folderCount + " \u4e2a\u6587\u4ef6\u5939\uff0c" + fileCount + " \u4e2a\u6587\u4ef6\uff09");
        // With no listing, a fresh PreviewState(3) is used so the refresh logic still has a state
        // object.
        PreviewState listState = currentListing != null ? currentListing.root : new PreviewState(3);
        // mCurrentPath holds the folder inside the archive, shared by the refresh, up and back
        // handlers; it starts at the level's saved path, '' meaning the root.
        final String[] mCurrentPath = new String[]{session.currentPath == null ? "" : session.currentPath};
        // The selection set belongs to the level, so selections survive closing and reopening its
        // preview.
        final LinkedHashSet selectedPaths = session.selectedPaths;
        rvEntries.setLayoutManager(new LinearLayoutManager(this, 1, false));
        rvEntries.setHasFixedSize(true);
        rvEntries.setItemAnimator(null);
        final EntryAdapter reusableAdapter = new EntryAdapter(this);
        rvEntries.setAdapter(reusableAdapter);
        reusableAdapter.selectedPaths = selectedPaths;
        reusableAdapter.refresh();
        // Selection changes update the extract button through the callback; folder clicks
        // navigate; entry clicks go to ArchiveOpenResultHandler mode 3.
        reusableAdapter.selectionListener = new CallbackAdapter(10, btnExtract);
        final PreviewHandler reusableRefreshUI = new PreviewHandler(this, listState, mCurrentPath, reusableAdapter, etSearch, tvPreviewPath, btnUp, tvEmpty);
        reusableAdapter.directoryListener = new ChoiceTask(mCurrentPath, session, etSearch, reusableRefreshUI, 0);
        reusableAdapter.entryListener = new ArchiveOpenResultHandler(this, 3);
        btnUp.setOnClickListener(new TargetClick(this, mCurrentPath, session, etSearch, reusableRefreshUI));
        etSearch.addTextChangedListener(new SearchTextWatcher(session, reusableAdapter, tvEmpty, 2));
        // A saved search is restored with the cursor at its end; setting the text also fires the
        // watcher added just above.
        if (!TextUtils.isEmpty(session.searchText)) {
            etSearch.setText(session.searchText);
            etSearch.setSelection(session.searchText.length());
        }
        // The button reads 'back one level' when a parent archive exists, otherwise 'close'.
        String mPositiveBtnText = hasMultipleTasks() ? "返回上一层" : "关闭";
        DialogBuilder builder = new DialogBuilder(this);
        builder.title = session.title;
        builder.contentView = dialogView;
        builder.expanded = true;
        builder.negativeText = mPositiveBtnText;
        builder.negativeListener = null;
        // MainDismissListener handles the dismiss; dismissPendingDialog below suppresses it for
        // the dialog this one replaces.
        builder.dismissListener = new MainDismissListener(this, 0);
        final GeneralDialog dialog = builder.build();
        dialog.setOnShowListener(new DialogShowAction(this, dialog, mPositiveBtnText, 0));
        DialogUtils.attachKeyListener(new PreviewDismiss(this, mCurrentPath, session, etSearch, reusableRefreshUI), dialog);
        btnExtract.setOnClickListener(new CopyPathClick(this, selectedPaths, listingEntries, 2));
        // The list is filled before the dialog shows.
        reusableRefreshUI.run();
        int selectionCount = selectedPaths.size();
        // Extract is enabled only with a selection, and its label includes the count.
        btnExtract.setEnabled(selectionCount > 0 ? true : false);
        btnExtract.setAlpha(selectionCount > 0 ? 1.0f : 0.5f);
        String buttonText = selectionCount > 0 ? ArchiveTypes.concat(selectionCount, "解压所选（", "）") : "解压所选";
        btnExtract.setText(buttonText);
        // The preview shown covers the one shown before it (activeDialog2), which closes without
        // its dismiss callback.
        dismissPendingDialog();
        dialog.show();
    }

    /**
     * Total size of the given URIs, walking local folders and documents; cancellable per URI and
     * per child.
     */
    public final long computeTotalSize(List<Uri> uris, CancellableOperation taskHolder) {
        // An empty list gives 0 without checking cancellation.
        if (uris.isEmpty()) {
            return 0L;
        }
        long finalTotal = 0L;
        for (Uri uri : uris) {
            taskHolder.throwIfCancelled();
            taskHolder.throwIfCancelled();
            long size = 0L;
            if (uri != null) {
                String realPath = getFilePathFromUri(uri);
                File f;
                File physicalFile;
                // Readable local paths are walked as files, file: URIs directly, and other URIs as
                // single documents through DocumentFile.
                if (realPath != null && (f = new File(realPath)).exists() && f.canRead()) {
                    size = calculateFileSize(f, taskHolder);
                } else if ("file".equalsIgnoreCase(uri.getScheme()) && (physicalFile = new File(uri.getPath())).exists()) {
                    size = calculateFileSize(physicalFile, taskHolder);
                } else {
                    // Content URI: measure it through the document wrapper
                    DocumentFile doc = DocumentFile.fromSingleUri(this, uri);
                    size = calculateDocumentSize(doc, taskHolder);
                }
            }
            // Zero or unknown sizes add nothing; the sum saturates and Long.MAX_VALUE is returned
            // at once on overflow.
            if (size > 0L) {
                finalTotal = saturatingAdd(finalTotal, size);
                if (finalTotal == Long.MAX_VALUE) {
                    return 9223372036854775807L;
                }
            }
        }
        return finalTotal;
    }

    /**
     * Opens a local file as a split set when it belongs to one, otherwise as a single archive.
     */
    public final void openSplitArchive(File file) {
        // Warns once about a missing extraction folder before the volumes are checked.
        warnMissingDirectory(false);
        VolumeSet volumeSet = null;
        if (file != null && file.exists() && file.isFile()) {
            volumeSet = ArchiveVolumeUtils.findVolumeSet(file);
            // If file itself is not recognised, the first sibling matching the .zip or .rar filter
            // is tried; for any other extension no scan is made.
            if (volumeSet == null) {
                File parentDir = file.getParentFile();
                if (parentDir != null && parentDir.isDirectory()) {
                    String fileName = file.getName().toLowerCase(Locale.ROOT);
                    File[] siblings = null;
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
            // An incomplete set lists at most five missing names, then the total missing count,
            // and stops.
            if (!volumeSet.isComplete) {
                List missingParts = volumeSet.missingParts;
                StringBuilder errorMsg = new StringBuilder("\u5206\u5377\u4e0d\u5b8c\u6574\uff0c\u7f3a\u5c11\u6587\u4ef6:\n");
                for (int k = 0; k < Math.min(5, missingParts.size()); k++) {
                    errorMsg.append("\u2022 ").append((String) missingParts.get(k)).append("\n");
                }
                if (missingParts.size() > 5) {
                    errorMsg.append("... \u7b49 ").append(missingParts.size()).append(" \u4e2a\u6587\u4ef6");
                }
                ColorResources.showToast(0, this, errorMsg.toString().trim());
                return;
            }
            // Volumes become file: URIs in the order the volume set holds them.
            ArrayList<Uri> partUris = new ArrayList<Uri>();
            for (File f : (List<File>) volumeSet.volumes) {
                partUris.add(Uri.fromFile(f));
            }
            int type = volumeSet.type;
            warnMissingDirectory(false);
            // The split task runs only after a password is known or confirmed.
            confirmPasswordThen(new SplitArchiveTask(this, partUris, type, 0));
        } else {
            // No volume set: opened as a single archive.
            openArchiveUri(Uri.fromFile(file));
        }
    }

    /**
     * Picker for archives to extract, in single or split-volume mode. Without tree access it
     * builds a plain-path dialog; otherwise it runs the tree picker for op 3, or 4 when picking
     * volumes.
     */
    public final void showFilePicker(boolean isSplitArchive) {
        boolean storageAccess = needsStorageAccess();
        DocumentFile saveRoot = null;
        int pickOp = 3;
        if (!storageAccess) {
            // On API 28 and below without permission, checkStoragePermission(3) records state 3
            // and shows the permission dialog; nothing else happens here.
            if (Build.VERSION.SDK_INT >= 29 || checkStoragePermission(3)) {
                final FilePickerAdapter[] fileAdapter = new FilePickerAdapter[1];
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
                // Choosing the current folder is never offered in this picker.
                btnSelectCurrent.setVisibility(View.GONE);
                final HashSet selectedFiles = new HashSet<>();
                final File[] currentRoot = {Environment.getExternalStorageDirectory()};
                final String[] mSearchQuery = new String[]{""};
                SortOption[] sortOrder = buildFeatures();
                final ArchiveSession mLoadSearchRunnable = new ArchiveSession();
                final ArchiveSession mLoadFilesRunnable = new ArchiveSession();
                final boolean[] isFirstLoad = new boolean[]{false};
                final TextView[] finalTvEmpty = new TextView[1];
                final Runnable[] updateRunnable = new Runnable[1];
                final Runnable[] updateButtonsRunnable = new Runnable[1];
                rv.setLayoutManager(new LinearLayoutManager(this, 1, false));
                rv.setHasFixedSize(true);
                rv.setItemAnimator(null);
                final GeneralDialog[] pendingDialog = new GeneralDialog[1];
                // The adapter's listeners reach it through fileAdapter[0]; the click listener
                // receives isSplitArchive, so one dialog serves both modes.
                fileAdapter[0] = new FilePickerAdapter(selectedFiles, new IconLoaderTask(mLoadFilesRunnable, fileAdapter, currentRoot, mSearchQuery, etSearch, updateRunnable, 0), null, new FileActionListener(this, selectedFiles, isSplitArchive, pendingDialog, updateRunnable, currentRoot, count, btnSelectAll, btnSelectCurrent, fileAdapter), new PickerAction(0, count, btnSelectAll, btnSelectCurrent, this, selectedFiles, fileAdapter, currentRoot), false, true);
                fileAdapter[0].extra = new PickerListener(this, mLoadFilesRunnable, fileAdapter, currentRoot, mSearchQuery, etSearch, updateRunnable, 0);
                fileAdapter[0].setSortOrder(sortOrder[0]);
                rv.setAdapter(fileAdapter[0]);
                // updateRunnable[0] is the folder loader; it must be set before
                // bindInputListeners, which copies it, and it runs the first load after show.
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
                final GeneralDialog dialog = builder.build();
                pendingDialog[0] = dialog;
                DialogUtils.attachKeyListener(new BackKeyHandler(this, isFirstLoad, updateButtonsRunnable, currentRoot, relocate, 2), dialog);
                dialog.setOnShowListener(new DialogShowListener(this, dialog, finalTvEmpty, isFirstLoad, updateButtonsRunnable, selectedFiles, isSplitArchive));
                dialog.setOnDismissListener(new DismissCleanupListener(mLoadSearchRunnable, 0, mLoadFilesRunnable));
                dialog.show();
                updateRunnable[0].run();
                return;
            }
        } else {
            // pickOp 3 picks one archive, 4 picks volumes; it becomes pendingPickerOp when a saved
            // root exists, or is passed to openTreePicker.
            if (isSplitArchive) {
                pickOp = 4;
            }
            if (needsStorageAccess()) {
                StorageSettings storage = this.archiveEntry;
                if (storage != null) {
                    Uri saveUri = storage.getRootTreeUri();
                    if (saveUri != null) {
                        try {
                            saveRoot = DocumentFile.fromTreeUri(storage.context, saveUri);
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

    /** 累加各来源大小，忽略未知大小，溢出时返回 Long.MAX_VALUE */
    public final long calculateTotalSize(ArrayList arrayList) {
        if (arrayList.isEmpty()) {
            return 0L;
        }
        Iterator it = arrayList.iterator();
        long total = 0;
        while (it.hasNext()) {
            // Uses querySourceSize only, so folder URIs and schemes other than file and content
            // add 0.
            long size = querySourceSize((Uri) it.next());
            if (size > 0) {
                // The overflow check comes before the addition; once the sum would pass
                // Long.MAX_VALUE that value is returned.
                if (Long.MAX_VALUE - total < size) {
                    return Long.MAX_VALUE;
                }
                total += size;
            }
        }
        return total;
    }


    /**
     * Handles a launch or new intent carrying archives to open.
     */
    public final void handleIncomingIntent(Intent intent) {
        // Only VIEW, SEND and SEND_MULTIPLE are handled; other or missing actions do nothing.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                boolean isSend = "android.intent.action.SEND".equals(action);
                if (("android.intent.action.VIEW".equals(action)) || isSend || "android.intent.action.SEND_MULTIPLE".equals(action)) {
                    // A handled intent discards the pending incoming URI and closes the previous
                    // chooser before anything else.
                    pendingUri = null;
                    finished = false;
                    GeneralDialog previousDialog = this.activeDialog;
                    this.activeDialog = null;
                    if (previousDialog != null && previousDialog.isShowing()) {
                        previousDialog.dismiss();
                    }
                    ArrayList arrayList = new ArrayList();
                    if (isSend) {
                        // API 33 and up use the typed extra getters; older versions use the
                        // untyped ones.
                        Uri uri = Build.VERSION.SDK_INT >= 33 ? IntentCompat.getParcelableExtra(intent, "android.intent.extra.STREAM", Uri.class) : (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
                        if (uri != null) {
                            arrayList.add(uri);
                        }
                    } else if ("android.intent.action.SEND_MULTIPLE".equals(action)) {
                        ArrayList streams = Build.VERSION.SDK_INT >= 33 ? IntentCompat.getParcelableArrayListExtra(intent, "android.intent.extra.STREAM", Uri.class) : intent.getParcelableArrayListExtra("android.intent.extra.STREAM");
                        if (streams != null) {
                            arrayList.addAll(streams);
                        }
                    } else {
                        Uri data = intent.getData();
                        if (data != null) {
                            arrayList.add(data);
                        }
                    }
                    // With no URI found there is a toast and nothing else.
                    if (arrayList.isEmpty()) {
                        ColorResources.showToast(0, this, "未获取到要解压的文件");
                        return;
                    }
                    // One URI goes to the preview-or-extract chooser; two or more go to split
                    // extraction with type auto-detection (0).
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


    /**
     * Tree picker for archives to extract; isSplit decides whether one file or several volumes are
     * expected.
     */
    public final void showFilePicker2(boolean isSplit) {
        // Without a usable root a new tree is requested for op 4 or 3 and the method returns.
        StorageSettings settings = this.archiveEntry;
        DocumentFile bundleInfo = null;
        if (settings != null) {
            Uri uri = settings.getRootTreeUri();
            if (uri != null) {
                try {
                    bundleInfo = DocumentFile.fromTreeUri(settings.context, uri);
                } catch (Exception e) {
                    // 无法访问的根目录按未授权处理
                    bundleInfo = null;
                }
            }
        }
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

        // The current folder cannot be chosen when picking archives.
        btnSelectCurrent.setVisibility(View.GONE);

        HashSet selectedUris = new HashSet<>();
        // treeUriRef, currentPathRef and keywordRef are the current folder, its display path and
        // the search text, shared by all handlers.
        final DocumentFile[] treeUriRef = {bundleInfo};
        final String rootPath = getRootPath();
        final String[] currentPathRef = {rootPath};
        final String[] keywordRef = {""};
        final SortOption[] sortState = buildFeatures();

        ArrayList entryChildren = new ArrayList<>();
        ArchiveSession cancelledStateProvider = new ArchiveSession();
        ArchiveSession pathJobs = new ArchiveSession();
        ArchiveSession listJobs = new ArchiveSession();
        final boolean[] isLoading = {false};
        final TextView[] pathInputRefs = new TextView[1];
        final Runnable[] rLoaderRef = new Runnable[1];
        final Runnable[] rLoadPath = new Runnable[1];

        rvFiles.setLayoutManager(new LinearLayoutManager(this));
        rvFiles.setHasFixedSize(true);
        rvFiles.setItemAnimator(null);

        final GeneralDialog[] dialogRef = new GeneralDialog[1];

        final FilePickerAdapter[] adapterRef = new FilePickerAdapter[1];
        FilePickerAdapter fileListAdapter = new FilePickerAdapter(selectedUris, new ConfirmListener(listJobs, adapterRef, entryChildren, treeUriRef, currentPathRef, keywordRef, etSearch, rLoaderRef, 1), null,
                new ResolveCallback(this, treeUriRef, adapterRef, isSplit, dialogRef, selectedUris, rLoaderRef, currentPathRef, tvSelectedCount, btnSelectAll, btnSelectCurrent), new FilterListener(1, tvSelectedCount, btnSelectAll, btnSelectCurrent, this, selectedUris, adapterRef, treeUriRef, currentPathRef),
                true);
        // adapterRef[0] is filled after construction for the listeners that hold the array.
        adapterRef[0] = fileListAdapter;
        fileListAdapter.openListener = new ArchiveChoiceListener(this, rootPath, listJobs, adapterRef, entryChildren, treeUriRef, currentPathRef, keywordRef, etSearch, rLoaderRef, 1);
        fileListAdapter.setSortMode(sortState[0]);
        rvFiles.setAdapter(adapterRef[0]);

        // The loader is built only after the adapter exists. setupTreePathInput below receives
        // rLoaderRef[0] by value, so this assignment must stay ahead of that call.
        rLoaderRef[0] = new OpenArchiveRunnable(this, listJobs, adapterRef, pathJobs,
                treeUriRef, bundleInfo, dialogRef, isSplit, currentPathRef, entryChildren, rootPath, etCurrentPath, tvSelectedCount,
                btnUp, btnSelectAll, btnSelectCurrent, btnGoPath, etSearch, rvFiles, layoutLoading,
                tvEmpty, selectedUris, keywordRef, cancelledStateProvider, isLoading, pathInputRefs);
        PasswordTask refreshTask = new PasswordTask(this, adapterRef, isLoading, layoutLoading, tvEmpty, rvFiles, etCurrentPath, etSearch, btnGoPath, btnUp, btnSelectAll, btnSelectCurrent, pathInputRefs, 1);

        bindSortButton(btnSort, sortState, new ItemVisibilityUpdater(adapterRef, sortState, tvEmpty, 2));
        setupTreePathInput(etCurrentPath, btnGoPath, bundleInfo, rootPath, treeUriRef, currentPathRef, etSearch, keywordRef, rLoaderRef[0], pathJobs, refreshTask);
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
        GeneralDialog dialog = builder.create();
        dialogRef[0] = dialog;

        DialogUtils.attachBackHandler(new BackNavigationTask(isLoading, rLoadPath, entryChildren, btnUp, 2), dialog);
        dialog.setOnShowListener(new ShowDialogListener(this, dialog, pathInputRefs, isLoading, rLoadPath, adapterRef, isSplit, rootPath, treeUriRef, currentPathRef));
        // Dismissal hands the three sessions to PickerDismissListener.
        dialog.setOnDismissListener(new PickerDismissListener(cancelledStateProvider, pathJobs, listJobs, 1));
        dialog.show();
        // The first listing starts after show.
        rLoaderRef[0].run();
    }
    /**
     * 存储权限检查
     */
    public final boolean checkStoragePermission(int requestedState) {
        // From API 30, all-files access is required. Below that, both legacy read and write
        // permissions must be granted.
        if (Build.VERSION.SDK_INT >= 30) {
            if (!Environment.isExternalStorageManager()) {
                // The requested operation is stored so continueAfterStoragePermission can resume
                // it after the grant; the dialog's positive button runs the given ToastTask.
                archiveState = requestedState;
                showStoragePermissionDialog(new ToastTask(this,12));
                return false;
            }
            // Access already present clears any pending operation and returns true.
            archiveState = 1;
            return true;
        }
        // Both legacy permissions must be granted; one alone counts as missing.
        boolean granted = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED 
                && ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        if (granted) {
            archiveState = 1;
            return true;
        }
        archiveState = requestedState;
        showStoragePermissionDialog(new ToastTask(this,14));
        return false;
    }

    /**
     * 恢复挂起的Intent
     */
    public final void resumePendingIntent() {
        // A URI restored after recreation takes priority over the launch intent, and it also
        // clears the replay flag, so the launch intent is not handled afterwards.
        if (finished && pendingUri!=null) {
            finished = false;
            shouldHandleInitialIntent = false;
            handleIncomingArchive(pendingUri);
            return;
        }
        // The launch intent is replayed only while shouldHandleInitialIntent is set, and it is
        // cleared before the replay.
        if (!shouldHandleInitialIntent) return;
        shouldHandleInitialIntent = false;
        handleIncomingIntent(launchIntent);
    }

    /**
     * 显示选择器对话框
     */
    public final void showChooserDialog() {
        // With 'remember_chooser' set the chooser dialog is skipped: the stored type (0 built-in,
        // anything else the system picker) selects the ToastTask that follows the share-or-private
        // mode choice.
        SharedPreferences allPrefs = getSharedPreferences("chooser_prefs", MODE_PRIVATE);
        if (allPrefs.getBoolean("remember_chooser", false)) {
            SharedPreferences allPrefs2 = getSharedPreferences("chooser_prefs", MODE_PRIVATE);
            boolean useBuiltinChooser = allPrefs2.getInt("chooser_type", 0) == 0;
            // previewState is reset to 0 on this path.
            previewState= 0;
            ToastTask stashedCallback=useBuiltinChooser ? new ToastTask(this,2) : new ToastTask(this,3);
            DialogBuilder builder = new DialogBuilder(this);
            builder.title = "选择加密模式";
            builder.setItems(new String[]{"分享模式（可发送给他人解压）", "私密模式（仅本机可解压）"}, new DialogActionListener(this, stashedCallback, 4));
            builder.show();
        } else {
            // Otherwise the chooser is shown with the saved type preselected (1 the system picker,
            // anything else built-in) and the remember box set from the saved flag;
            // ChooserConfirmListener reads both on confirm.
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


    /**
     * Installs a package held in a document.
     */
    public final void installPackage(DocumentFile treeInfo) {
        // Checks run in order: the document must exist as a file, its name must be an install
        // package, and the app must be allowed to install packages, otherwise the permission
        // request is opened and the method returns.
        if (!treeInfo.exists() || !treeInfo.isFile()) {
            ColorResources.showToast(0, this, "安装包文件不存在");
            return;
        }
        String fileName = treeInfo.getName();
        if (fileName == null || !ApkUtils.isInstallPackage(fileName)) {
            ColorResources.showToast(0, this, "当前文件不是支持的安装包");
            return;
        }
        if (!DialogUtils.canInstallPackages(this)) {
            DialogUtils.requestInstallPermission(this);
            return;
        }
        // Non-APK packages get an operation for the progress display; .apk files do not.
        boolean showAwaiting = !ApkUtils.isApk(fileName);
        CancellableOperation resultHolder = showAwaiting ? createResultHolder() : null;
        Uri apkUri = treeInfo.getUri();
        ApiCallback installCallback = new ApiCallback(this, resultHolder, 24, false);
        if (apkUri == null) {
            ColorResources.showToast(0, this, "安装包文件不存在");
            return;
        }
        if (!ApkUtils.isInstallPackage(fileName)) {
            ColorResources.showToast(0, this, "当前文件不是支持的安装包");
            return;
        }
        DialogUtils.prepareInstall(this);
        boolean isApp = fileName.toLowerCase(Locale.getDefault()).endsWith(".apk");
        // .apk files go to the system installer: INSTALL_PACKAGE first, then VIEW with the
        // package-archive MIME type, then a toast if neither resolves.
        if (isApp) {
            try {
                Intent installIntent = new Intent("android.intent.action.INSTALL_PACKAGE");
                installIntent.setData(apkUri);
                // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI.
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // RETURN_RESULT false means the installer sends no result back to this activity.
                installIntent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
                installIntent.putExtra("android.intent.extra.RETURN_RESULT", false);
                PackageManager pm = getPackageManager();
                if (installIntent.resolveActivity(pm) != null) {
                    startActivity(installIntent);
                    return;
                }
                Intent viewIntent = new Intent("android.intent.action.VIEW");
                viewIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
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
        // Other package types are installed on a named worker thread after a progress callback is
        // posted on the main thread.
        Context appContext = getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new ProgressPostRunnable(installCallback, 0));
        new Thread(new ShowMessageRunnable(installCallback, appContext, fileName, apkUri, 0), "mixia-uri-package-install").start();
    }

    /**
     * List dialog: the first item picks a single archive, the second split volumes;
     * ArchiveDialogListener mode 2 handles the choice.
     */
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
        // Full reset: every preview level is popped newest first and torn down, the retry is
        // dropped, the current preview dialog closes without its dismiss callback, and all mirror
        // fields are cleared.
        currentEntry=null;
        busy2=false;
        dismissPendingDialog();
        while (!historyStack.isEmpty()) {
            deleteExtractionTarget(historyStack.pollLast());
        }
        // The PrivateZipManager cache is cleared as well.
        PrivateZipManager.clearCache();
        activeDialog2 = null;
        cancelled = false;
        dismissCount = 0;
        cacheDir = null;
        cacheName = null;
        previewUri = null;
        archivePath = null;
    }

    /**
     * Same checks as installPackage for a local file; the install itself is handed to
     * DialogUtils.installFile with the callback.
     */
    public final void installApkFile(File apkFile) {
        if (!apkFile.exists() || !apkFile.isFile()) {
            ColorResources.showToast(0, this, "安装包文件不存在");
            return;
        }
        if (!ApkUtils.isInstallPackage(apkFile.getName())) {
            ColorResources.showToast(0, this, "当前文件不是支持的安装包");
            return;
        }
        if (!DialogUtils.canInstallPackages(this)) {
            DialogUtils.requestInstallPermission(this);
            return;
        }
        boolean showAwaiting = !ApkUtils.isApk(apkFile.getName());
        CancellableOperation resultHolder = showAwaiting ? createResultHolder() : null;
        ApiCallback installCallback = new ApiCallback(this, resultHolder, 24, false);
        DialogUtils.installFile(this, apkFile, installCallback);
    }

    /**
     * Add or edit dialog for one vault password.
     */
    public final void showPasswordDialog(final String editKey, final String oldName, final String oldPassword, final LinearLayout container, final RecyclerView recyclerView) {
        // A null editKey opens the dialog in add mode, otherwise in edit mode with the old values
        // prefilled.
        View dialogView= LayoutInflater.from(this).inflate(R.layout.dialog_add_password, null);
        final TextInputEditText nameEdit = dialogView.findViewById(R.id.et_name);
        final TextInputEditText passwordEdit = dialogView.findViewById(R.id.et_password);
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
        GeneralDialog dialog=builder.create();
        // PickerShowListener receives the fields, the list views and editKey once the dialog is
        // shown.
        dialog.setOnShowListener(new PickerShowListener(dialog, container, recyclerView, nameEdit,passwordEdit, this, editKey));
        dialog.show();
    }

    /** 释放源文件引用 */
    public final void clearPaths() {
        // Clears the fields of the last source archive; handleArchiveError calls this after a
        // corruption report.
        sourceFile = null;
        sourceUri = null;
        tempFile = null;
        archiveSession2 = null;
        archiveInfo = null;
        archiveReady = false;
        fingerprint = null;
        lastArchiveName = null;
        lastPath = null;
    }


    /**
     * Starts a fresh preview of a URI on a worker thread.
     */
    public final void handlePreview(Uri uri) {
        // The URI is logged only as a digest summary.
        Log.e("MainActivity", "preview route=handlePreview uri=" + describeSecretDigest(uri == null ? null : uri.toString()));
        // resetState2 pops the current top level before the new source is recorded.
        resetState2();
        previewUri = uri;

        // The password field is read here on the UI thread and passed to the worker.
        String initialPassword = passwordInput.getText() != null ? passwordInput.getText().toString() : "";

        dialogHelper.showProgress("正在读取目录", null);
        dialogHelper.setMessage("准备中...");
        CancellableOperation holder = createResultHolder();

        new Thread(new CompressSubmitTask(this, holder, uri, initialPassword,1)).start();
    }

    /**
     * Action menu for a local archive.
     */
    public final void showArchiveActions(File archive, Runnable onExtractAll, Runnable onSplitExtract) {
        // Install packages get an extra first item, so every other option moves down one index;
        // ArchiveActionListener receives isApk to map positions.
        boolean isApk = archive.getName() != null
                && ApkUtils.isInstallPackage(archive.getName());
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

    /**
     * Steps back one preview level.
     */
    public final void resetState2() {
        // Pops only the top preview level and clears the pending retry.
        currentEntry = null;
        busy2 = false;

        deleteExtractionTarget(historyStack.pollLast());
        PrivateZipManager.clearCache();

        // If a parent level remains, the mirror fields point back at it and its preview is rebuilt
        // on the UI thread; the fields are cleared only when the stack is empty.
        PreviewState top = getTopSession();
        if (top != null) {
            applyPreviewSource();

            runOnUiThread(new PreviewReloadTask(this, 10, top));
            return;
        }
        activeDialog2 = null;
        cancelled = false;
        dismissCount = 0;
        cacheDir = null;
        cacheName = null;
        previewUri = null;
        archivePath = null;
    }

    /**
     * Shows the password prompt for a preview failure and reports whether the message was a
     * password problem.
     */
    public final boolean handlePasswordError(String message) {
        // Returns false for non-password messages so the caller can show them itself.
        if (!isPasswordError(message)) {
            return false;
        }

        String normalized = message == null ? "" : message.toLowerCase(Locale.getDefault());
        // 'Wrong' covers the marker and the wrong, invalid or incorrect wording; anything else
        // isPasswordError accepts is treated as a missing password.
        boolean wrong = message != null && (
                message.contains("PASSWORD_WRONG")
                        || normalized.contains("wrong password")
                        || normalized.contains("invalid password")
                        || normalized.contains("incorrect password")
                        || normalized.contains("密码错误"));

        long requestId = attemptCounter.incrementAndGet();
        PreviewState prev = getTopSession();
        logPreviewState("preview-password-error", requestId, prev,
                "wrong=" + wrong + " pendingScope=" + (currentEntry == null ? "none" : currentEntry.scope)
                        + " error=" + describeSecretDigest(message));

        // The pending retry's scope chooses the wording: parent_entry for an encrypted entry of
        // the outer archive, child_archive for the inner archive itself, anything else, including
        // no retry, for the plain case.
        String scope = currentEntry == null ? null : currentEntry.scope;
        String title;
        String hint;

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

        // Once a password error is recognised the prompt is always shown and the method reports it
        // as handled.
        promptPreviewPassword(title, hint);
        return true;
    }

    /**
     * Shows a browser over a local extraction result.
     */
    public final void showExtractedFiles(File extractRoot) {
        // The running operation is cancelled before the result is checked, so it ends even when
        // the folder cannot be opened. A job finished by the service has none left.
        if (archiveSession != null) archiveSession.cancel();

        // A missing output folder is reported and nothing else is shown.
        if (extractRoot == null || !extractRoot.exists()) {
            Toaster.show(0, this, "解压完成，但无法打开目录");
            return;
        }

        Toaster.show(0, this, "解压成功");

        // 关闭进度弹窗
        if (extractResultDialog != null && extractResultDialog.isShowing()) {
            extractResultDialog.dismiss();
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

        // The result browser offers no multi-select controls.
        btnSelectCurrent.setVisibility(View.GONE);
        btnSelectAll.setVisibility(View.GONE);
        selectCount.setVisibility(View.GONE);

        final HashSet selectedPaths = new HashSet<>();
        File rootDir;
        // The browser opens at the output folder only when it lies in shared storage; otherwise it
        // starts at the shared-storage root.
        if (extractRoot.exists() && isInsideExternalStorage(extractRoot)) {
            try {
                rootDir = extractRoot.getCanonicalFile();
            } catch (Exception e) {
                rootDir = extractRoot.getAbsoluteFile();
            }
        } else {
            rootDir = externalStorageRoot();
        }
        final File[] currentDir = {rootDir};
        final String[] searchQuery = {""};
        final SortOption[] currentSort = buildFeatures();

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);

        // Single-element arrays are mutable cells shared between the listener objects.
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

        // The first listing runs synchronously here, then the recent-file list is set and the
        // empty text updated, all before the dialog is built.
        refreshPickerState(currentDir[0], pathEditText, selectCount, btnUp, btnSelectAll, btnSelectCurrent,
                adapterRef[0], selectedPaths, searchQuery[0], tvEmpty);
        // With no search and the folder equal to rootDir, applyPickerState adds recent files.
        applyPickerState(adapterRef[0], rootDir, currentDir[0], searchQuery[0]);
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
        // dialog through the array. extractResultDialog now points at this dialog, so a later call
        // dismisses it as the progress dialog.
        extractDialogRef[0] = dialog;
        extractResultDialog = dialog;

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
        // Zero or negative sizes skip the check and run the action at once.
        if (compressedSizeBytes <= 0) {
            action.run();
            return;
        }

        // 预估需要的空间（防止 Long 溢出导致预估值变成负数）
        long requiredBytes;
        if (compressedSizeBytes >= (Long.MAX_VALUE / 2)) {
            // 2x 必然溢出，直接按上限处理
            requiredBytes = Long.MAX_VALUE;
        } else {
            requiredBytes = compressedSizeBytes * 2;
        }

        // Example: a 3 GB archive needs 6 GB; with 4 GB free the dialog appears, and its continue
        // button runs the action through ProceedListener.
        long availableBytes = availableStorageBytes();

        // 剩余空间充足 -> 直接放行
        if (availableBytes >= requiredBytes) {
            action.run();
            return;
        }

        // 空间不足：弹窗提示（含预估所需大小、当前可用大小），由用户决定是否继续
        String requiredText = formatFileSize(requiredBytes);
        // Negative availability is shown as 0.
        String availableText = formatFileSize(Math.max(0, availableBytes));
        DialogBuilder builder = new DialogBuilder(this);
        builder.title = "存储空间提醒";
        builder.message = "预计至少需要 " + requiredText + " 的可用空间，"
                + "当前设备约剩余 " + availableText + "。"
                + "\n\n空间不足时解压可能失败或中途中断，是否仍然继续？";
        ProceedListener proceed = new ProceedListener(action, 1);
        builder.positiveText = "仍然继续";
        builder.positiveListener = proceed;
        builder.negativeText = "取消";
        builder.negativeListener = null;
        builder.show();
    }

    /**
     * Confirms and starts extraction of a split archive from its volume URIs.
     */
    public final void extractSplitArchive(List<Uri> selectedUris, int splitType) {
        // 0=自动检测, 1=ZIP数字, 2=ZIP传统, 3=RAR新, 4=RAR旧, 5=7Z
        int finalSplitType = splitType;
        warnMissingDirectory(false);

        // At least two volumes are required; a single volume only toasts.
        if (selectedUris.size() < 2) {
            Toaster.show(0, this, "分卷解压至少需要选择 2 个分卷文件\n提示：长按第一个文件，然后点击其他分卷文件进行多选");
            return;
        }

        // Auto-detection stops at the first name with a known type.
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

        // When no name reveals a type the user picks one; the list order matches typeValues 1 to
        // 5.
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
        // Volumes are sorted with VolumeComparator mode 2 before the size and name list are built.
        Collections.sort(sortedUris, new VolumeComparator(2, this));

        long totalSize = 0;
        for (Uri uri : sortedUris) {
            // Unknown sizes add 0 to the total shown.
            totalSize = totalSize + querySourceSize(uri);
        }

        StringBuilder sb = new StringBuilder();
        // At most five names are listed, followed by the total when there are more.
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
        confirmBuilder.positiveListener = null;
        confirmBuilder.negativeText = "取消";
        confirmBuilder.negativeListener = null;

        GeneralDialog confirmDialog = confirmBuilder.build();
        final int typeToUse = finalSplitType;
        // DialogShowListener3 receives the type, the dialog and the sorted list once the dialog is
        // shown.
        confirmDialog.setOnShowListener(new DialogShowListener3(typeToUse, confirmDialog, this, sortedUris));
        confirmDialog.show();
    }

    /**
     * Shows the preview-or-extract chooser for an incoming archive.
     */
    public final void handleIncomingArchive(Uri uri) {
        // A null URI only toasts.
        if (uri == null) {
            Toaster.show(0, this, "未获取到要处理的压缩包");
            return;
        }

        // A previous chooser is closed first so only one is open.
        GeneralDialog oldChoice = activeDialog;
        activeDialog = null;
        if (oldChoice != null && oldChoice.isShowing()) {
            oldChoice.dismiss();
        }

        // pendingUri is set before the chooser appears, so a recreation while it is open restores
        // and replays this archive.
        pendingUri = uri;
        String archiveName;
        // A failed name lookup falls back to a fixed label instead of aborting.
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
        // The size appears only when known.
        if (totalSize > 0) {
            message.append("\n文件大小：").append(formatFileSize(totalSize));
        }
        message.append("\n\n预览可先查看目录并选择文件解压；直接解压将继续确认密码和输出位置。");

        DialogBuilder chooser = new DialogBuilder(this);
        chooser.title = archiveName;
        chooser.message = message;
        // The two items choose preview or direct extraction; DialogActionListener mode 2 receives
        // the URI.
        chooser.setItems(new String[]{"预览压缩包", "直接解压"}, new DialogActionListener(this, uri, 2));
        chooser.negativeText = "取消";
        chooser.negativeListener = null;
        chooser.dismissListener = new MainDismissListener(this, 1);
        activeDialog = chooser.build();
        activeDialog.show();
    }

    // 先校验所选文件所需的存储空间，再继续执行
    public final void checkSpaceForFiles(ArrayList<Uri> uris, Runnable onProceed) {
        // Warns once about the extraction folder, then checks free space against the summed size.
        warnMissingDirectory(false);
        ensureFreeSpace(onProceed, calculateTotalSize(uris));
    }

    // 预览栈中是否有多于一层的压缩包
    public final boolean hasMultipleTasks() {
        // True while an inner archive preview sits above its parent.
        return historyStack.size() > 1;
    }

    public final void showNextAnnouncement() {
        // The index advances before the dialog shows, so each announcement is shown once; past the
        // end nothing happens.
        if (announcementIndex < fileList.size()) {
            Announcement announcement = (Announcement) fileList.get(announcementIndex);
            announcementIndex++;
            new AnnouncementDialog(this, announcement, new NextAnnouncementListener(this, 0)).show();
        }
    }

    public final File copyUriToCache(Uri uri, CancellableOperation recorder) throws CancelException {
        try {
            // Only the last segment of the provider's name is used; a null, '.' or '..' name
            // becomes a timestamped name.
            String name2 = toLocalFileName(getFileNameFromUri(uri));
            if (name2 == null) {
                name2 = "temp_file_" + System.currentTimeMillis();
            }
            File tempFile = new File(getCacheDir(), name2);
            // The target is registered for deletion with the operation before writing.
            recorder.scheduleDelete(tempFile, false);

            try (java.io.InputStream is = DocumentUtils.openInputStream(this, uri, "copy uri to cache");
                 BufferedInputStream bis = new BufferedInputStream(is, 65536);
                 BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(tempFile), 65536)) {
                byte[] buffer = new byte[65536];
                int bytesRead;
                // Cancellation is checked between 64 KiB buffers, so a cancel stops the copy
                // within one buffer.
                while ((bytesRead = bis.read(buffer)) != -1) {
                    recorder.throwIfCancelled();
                    bos.write(buffer, 0, bytesRead);
                }
            }
            return tempFile;
        } catch (CancelException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            // I/O failures give null; cancellation is rethrown.
            return null;
        }
    }

    public final void showPasswordVault() {
        this.dialog = new Dialog(this);
        // The no-title feature must be requested before setContentView.
        this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.dialog.setCancelable(true);
        this.dialog.setCanceledOnTouchOutside(false);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_password_vault, null);
        this.dialog.setContentView(inflate);
        ImageView imageView = inflate.findViewById(R.id.btn_add_password);
        LinearLayout linearLayout = inflate.findViewById(R.id.layout_empty);
        RecyclerView recyclerView = inflate.findViewById(R.id.recycler_passwords);
        MaterialButton materialButton = inflate.findViewById(R.id.btn_close);
        MaterialButton materialButton2 = inflate.findViewById(R.id.btn_master_password);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.fileAdapter = new PasswordListAdapter(this);
        this.fileAdapter.reloadItems();
        recyclerView.setAdapter(this.fileAdapter);
        updateEmptyState(linearLayout, recyclerView, imageView);
        // The listener is registered with the vault now and handed to DismissCleanupListener for
        // the dialog's dismiss.
        ExtractProgressListener passwordVaultListener = new ExtractProgressListener(this, linearLayout, recyclerView, imageView);
        this.archiveReader.addListener(passwordVaultListener);
        this.dialog.setOnDismissListener(new DismissCleanupListener(this, 2, passwordVaultListener));
        imageView.setOnClickListener(new ClickActionListener(this, linearLayout, recyclerView, 3));
        // The master-password button label reflects the current setting.
        updateMasterPasswordButton(materialButton2);
        materialButton2.setOnClickListener(new ActionClickListener(this, 7, materialButton2));
        materialButton.setOnClickListener(new MainMenuClickListener(this, 2));
        Window window = this.dialog.getWindow();
        if (window != null) {
            // A transparent window background lets the layout draw its own shape.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.DialogAnimation);
        }
        this.dialog.show();
    }

    @Override
    public final void onProgress(final ArchiveJob type, final int percentage, final String message) {
        // Callbacks from the service are posted to the UI thread before they touch views.
        runOnUiThread(new BackgroundTask(
                this, type, percentage, message, 3
        ));
    }

    /**
     * Copies a URI into outputFile with progress in the 0..20 range; null on failure, cancellation
     * rethrown.
     */
    public final File copyUriToTarget(Uri uri, File outputFile, long totalBytes, CancellableOperation recorder) throws CancelException {
        try {
            // The output is registered for deletion before writing; missing parent folders are
            // created, and a failure there returns null.
            recorder.scheduleDelete(outputFile, false);
            File parent = outputFile.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                return null;
            }
            String name2 = outputFile.getName();
            long bytesRead = 0;
            long lastUpdate = 0;

            runOnUiThread(new ToastTask(this, 13));

            try (java.io.InputStream is = DocumentUtils.openInputStream(this, uri, "copy uri to target cache");
                 BufferedInputStream bis = new BufferedInputStream(is, 65536);
                 BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(outputFile), 65536)) {
                byte[] buffer = new byte[65536];
                int bytesReadNow;
                while ((bytesReadNow = bis.read(buffer)) != -1) {
                    recorder.throwIfCancelled();
                    bos.write(buffer, 0, bytesReadNow);
                    if (totalBytes > 0) {
                        bytesRead += bytesReadNow;
                        long currentTime = System.currentTimeMillis();
                        // Throttle progress updates to at most one every 200 ms
                        if (currentTime - lastUpdate > 200) {
                            lastUpdate = currentTime;
                            // The percentage is capped at 99 until the copy ends and mapped onto
                            // 0..20: 40% gives 8.
                            int currentPercent = (int) Math.min(99L, (bytesRead * 100) / totalBytes);
                            int scaledProgress = MainActivity.scaleProgress(currentPercent, 0, 20);
                            final String currentMessage = "\u590d\u5236\u4e2d: " + name2;
                            runOnUiThread(new MessageRunnable(
                                    this, scaledProgress, currentMessage, 2
                            ));
                        }
                    }
                }
            }
            // With a known size a closing update posts 20.
            if (totalBytes > 0) {
                int finalProgress = scaleProgress(100, 0, 20);
                final String finalMessage = name2;
                runOnUiThread(new MessageRunnable(
                        this, finalProgress, finalMessage, 3
                ));
            }
            return outputFile;
        } catch (CancelException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            // A partial copy is deleted on failure and null returned.
            if (outputFile.exists()) {
                outputFile.delete();
            }
        }
        return null;
    }

    /**
     * One-time setup after consent: process-wide services, SDK permission sync, view binding, the
     * password field, a visit report, the update check and announcements.
     */
    public final void initializeApp() {
        MiXiaApplication application = MiXiaApplication.instance;
        // Post-consent setup runs once per process: crashGuard's compareAndSet lets only the first
        // caller through, and only when consent is stored.
        if (application != null && FeedbackSubmitter.getInstance(application).hasConsent() && application.crashGuard.compareAndSet(false, true)) {
            TempArtifactManager.initInstance(application);
            final Context applicationContext = application.getApplicationContext();
            PasswordVault.getInstance(applicationContext);
            new Thread(new ConsentMaintenanceTask(applicationContext, 1), "mixia-post-consent-maintenance").start();
        }
        // Data collection counts as enabled only with consent and the preference, which defaults
        // to true.
        boolean dataCollection = feedbackPrivacyManager.hasConsent() && feedbackPrivacyManager.prefs.getBoolean("data_collection_enabled", true);
        boolean isLegacy = Build.VERSION.SDK_INT <= 25;
        boolean isVirtual = false;
        // On old emulators the QQ SDK permission sync is skipped
        if (isLegacy) {
            String fingerprint = Build.FINGERPRINT == null ? "" : Build.FINGERPRINT.toLowerCase(Locale.US);
            String model = Build.MODEL == null ? "" : Build.MODEL.toLowerCase(Locale.US);
            String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.US);
            String device = Build.DEVICE == null ? "" : Build.DEVICE.toLowerCase(Locale.US);
            String product = Build.PRODUCT == null ? "" : Build.PRODUCT.toLowerCase(Locale.US);
            String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE.toLowerCase(Locale.US);
            String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase(Locale.US);
            // A legacy device counts as virtual when any build property carries an emulator marker
            // or, failing that, any supported ABI is x86.
            isVirtual = fingerprint.contains("generic") || fingerprint.contains("vbox") || fingerprint.contains("emulator")
                    || model.contains("android sdk built for x86") || model.contains("emulator")
                    || manufacturer.contains("genymotion") || hardware.contains("goldfish") || hardware.contains("ranchu")
                    || product.contains("sdk") || product.contains("emulator") || (brand.contains("generic") && device.contains("generic"));
            if (!isVirtual) {
                for (String abi : Build.SUPPORTED_ABIS) {
                    if (abi != null && abi.toLowerCase(Locale.US).contains("x86")) {
                        isVirtual = true;
                        break;
                    }
                }
            }
        }
        if (isLegacy && isVirtual) {
            Log.w("MainActivity", "Skip Tencent permission sync on legacy virtual device");
        } else {
            try {
                // The SDK is told whether data collection is allowed; any Throwable, including a
                // missing class, is logged and ignored.
                Tencent.setIsPermissionGranted(dataCollection);
            } catch (Throwable throwable) {
                Log.w("MainActivity", "\u8bbe\u7f6eQQ SDK\u6743\u9650\u72b6\u6001\u5931\u8d25", throwable);
            }
        }
        // The security check starts asynchronously and keeps monitoring in the background.
        SecurityCheck securityCheck = new SecurityCheck(this);
        securityCheck.fullSecurityCheckAsync(null);
        securityCheck.startBackgroundMonitoring(null);
        if (securityCheck.isDebuggable()) {
            securityCheck.isRooted();
            securityCheck.isEmulator();
            securityCheck.getCurrentSignatureHash();
        }
        this.passwordInput = findViewById(R.id.et_password);
        this.actionButton = findViewById(R.id.btn_compress);
        this.decompressButton = findViewById(R.id.btn_decompress);
        this.iconView = findViewById(R.id.btn_password_vault);
        this.iconImage = findViewById(R.id.btn_settings);
        this.dialogHelper = new OpenTargetHelper(this);
        this.archiveReader = PasswordVault.getInstance(this);
        this.archiveReader.addListener(new ProgressBridge(this));
        this.storageHelper = StorageSettings.getInstance(this);
        this.archiveEntry = new StorageSettings(this);
        // Double-checked locking creates the connector once per process; later activities reuse it
        // and register themselves.
        if (ArchiveServiceConnector.instance == null) {
            synchronized (ArchiveServiceConnector.class) {
                if (ArchiveServiceConnector.instance == null) {
                    ArchiveServiceConnector.instance = new ArchiveServiceConnector(this);
                }
            }
        }
        this.activityHelper = ArchiveServiceConnector.instance;
        this.activityHelper.registerActivity(this);
        this.prefs = getSharedPreferences("announcement_prefs", MODE_PRIVATE);

        // The field is filled from memory first, else from the vault's default password;
        // afterwards memory is synced from the field.
        if (!TextUtils.isEmpty(cachedPassword)) {
            this.passwordInput.setText(cachedPassword);
        } else {
            Account defaultPassword = this.archiveReader.getDefaultPassword();
            if (defaultPassword != null) {
                this.passwordInput.setText(defaultPassword.password);
            }
        }

        TextInputEditText editText = this.passwordInput;
        if (editText != null) {
            if (!TextUtils.isEmpty(editText.getText())) {
                cachedPassword = this.passwordInput.getText().toString();
            }
            // The watcher is added after the initial text is set.
            this.passwordInput.addTextChangedListener(new PasswordTextWatcher());
        }
        // The four header buttons share MainMenuClickListener with modes 3, 4, 0 and 1.
        this.actionButton.setOnClickListener(
                new MainMenuClickListener(this, 3));
        this.decompressButton.setOnClickListener(
                new MainMenuClickListener(this, 4));
        this.iconView.setOnClickListener(new MainMenuClickListener(this, 0));
        this.iconImage.setOnClickListener(new MainMenuClickListener(this, 1));
        ApiClient apiClient = ApiClient.getInstance(this);
        FeedbackSubmitter consent = apiClient.prefs;
        // Report the visit only when data collection is allowed and a network is available
        if (consent.hasConsent() && consent.prefs.getBoolean("data_collection_enabled", true)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) apiClient.context.getSystemService("connectivity");
            if (connectivityManager != null) {
                Network activeNetwork = connectivityManager.getActiveNetwork();
                if (activeNetwork != null) {
                    NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                    // Transports: 1 = Wi-Fi, 0 = cellular, 3 = Ethernet, 4 = VPN
                    if (capabilities != null && (capabilities.hasTransport(1)
                            || capabilities.hasTransport(0) || capabilities.hasTransport(3)
                            || capabilities.hasTransport(4))) {
                        String deviceId = apiClient.getDeviceId();
                        Context context = apiClient.context;
                        // versionName stays '1.0' if the package lookup fails.
                        String versionName = "1.0";
                        try {
                            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException ignored) {
                        }
                        String osVersion = "Android " + Build.VERSION.RELEASE;
                        String deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
                        // The visit report is fire-and-forget; its callback is
                        // CalendarItemStyle(15).
                        VisitReport report = new VisitReport(deviceId, versionName, osVersion, deviceModel);
                        apiClient.apiService.reportVisit(report).enqueue(new CalendarItemStyle(15));
                    }
                }
            }
        }
        // The update check and announcements are requested on every call, whatever the consent
        // checks above decided.
        apiClient.checkUpdate(new ActivityHolder(this, 3));
        fetchAnnouncements(this);
    }

    /**
     * Permission explanation dialog: the positive button runs runnable, cancel does nothing.
     */
    public final void showStoragePermissionDialog(Runnable runnable) {
        DialogBuilder builder = new DialogBuilder(this);
        builder.title = getString(R.string.permission_storage_title);
        builder.message = getString(R.string.permission_storage_message);
        RunnableClickListener button = new RunnableClickListener(runnable, 0);
        builder.positiveText = getString(R.string.btn_grant_permission);
        builder.positiveListener = button;
        builder.negativeText = getString(R.string.btn_cancel);
        builder.negativeListener = null;
        builder.show();
    }

    /**
     * Copies each volume into baseDir in order and returns the local files; null on any I/O
     * failure, with cancellation rethrown.
     */
    public final ArrayList<File> copyPartsToDir(ArrayList<Uri> partUris, File baseDir, CancellableOperation recorder) throws CancelException {
        ArrayList<File> splitFiles = new ArrayList<>();
        int totalParts = partUris.size();
        long copiedBytes = 0;
        long totalBytes = 0;

        // Total size is queried once up front for progress; unknown parts count 0.
        for (Uri partUri : partUris) {
            Long partSize = (Long) DocumentUtils.queryValue(this, partUri, null, "query split part size", 0L, new SizeQuery(11));
            totalBytes += partSize;
        }

        for (int i = 0; i < partUris.size(); i++) {
            recorder.throwIfCancelled();

            Uri partUri = partUris.get(i);
            // Names reduce to their last segment; an unusable name is replaced by one built from
            // 'part_' and the index.
            String partName = toLocalFileName(getFileNameFromUri(partUri));
            if (partName == null) {
                partName = StringUtils.prefixed(i, "part_");
            }

            File partFile = new File(baseDir, partName);
            // Each part is registered for deletion before it is written, so earlier parts stay
            // registered if a later one fails.
            recorder.scheduleDelete(partFile, false);
            long startBytes = copiedBytes;
            final int partIndex = i + 1;
            // Progress is posted at the start of each part with the bytes copied so far, and again
            // after it with the real file length.
            runOnUiThread(new SplitProgressTask(
                    this, totalBytes, startBytes, partIndex, totalParts, partName
            ));
            try (java.io.InputStream is = DocumentUtils.openInputStream(this, partUri, "copy split uri to cache");
                 BufferedInputStream bis = new BufferedInputStream(is, 131072);
                 BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(partFile), 131072)) {
                byte[] buffer = new byte[131072];
                int bytesRead;
                while ((bytesRead = bis.read(buffer)) > 0) {
                    recorder.throwIfCancelled();
                    bos.write(buffer, 0, bytesRead);
                }
            } catch (CancelException e) {
                throw e;
            } catch (Exception e) {
                // One failed part abandons the whole set.
                return null;
            }
            splitFiles.add(partFile);
            // Progress counts the bytes actually written, not the queried size.
            copiedBytes += partFile.length();
            long finalCopiedBytes = copiedBytes;
            runOnUiThread(new ProgressCopyTask(
                    this, totalBytes, finalCopiedBytes, partName
            ));
        }
        return splitFiles;
    }

    public final void showSearchScopeDialog(String query, Runnable onCurrent, Runnable onGlobal) {
        // A blank query toasts and shows no dialog.
        if (query == null || query.trim().isEmpty()) {
            Toaster.show(0, this, getString(R.string.picker_search_no_query));
            return;
        }
        DialogBuilder builder = new DialogBuilder(this);
        builder.title = getString(R.string.picker_search_scope_title);
        builder.message = getString(R.string.picker_search_scope_message);
        CharSequence[] charSequenceArr = {getString(R.string.picker_search_current), getString(R.string.picker_search_global)};
        // SearchScopeListener receives both runnables in the same order as the two items.
        SearchScopeListener choiceListener = new SearchScopeListener(onCurrent, onGlobal, 0);
        builder.setItems(charSequenceArr, choiceListener);
        builder.negativeText = getString(R.string.btn_cancel);
        builder.negativeListener = null;
        builder.show();
    }

    public final ApiCallback createPasswordInputDialog(String hint) {
        FrameLayout frameLayout = new FrameLayout(this);
        // Inflated with frameLayout as parent but not attached, so the input layout gets
        // FrameLayout parameters and the caller can place it.
        TextInputLayout textInputLayout = (TextInputLayout) LayoutInflater.from(this).inflate(R.layout.view_dialog_password_input, frameLayout, false);
        TextInputEditText editText = textInputLayout.findViewById(R.id.et_dialog_password);
        editText.setHint(hint);
        return new ApiCallback(
                textInputLayout, 25, editText
        );
    }

    public final void promptPreviewPassword(String title, String message) {
        ApiCallback password = createPasswordInputDialog("\u8bf7\u8f93\u5165\u5bc6\u7801");
        TextInputEditText textInputEditText = (TextInputEditText) password.second;
        EntryHolder previewScope = this.currentEntry;
        // The cancel label follows the state: cancel while a retry waits, 'back one level' when
        // nested, otherwise close.
        String cancelLabel = previewScope != null
                ? "\u53d6\u6d88"
                : hasMultipleTasks()
                        ? "\u8fd4\u56de\u4e0a\u4e00\u5c42"
                        : "\u5173\u95ed";
        // Logs the scope, an entry digest and the depth; no password is logged.
        Log.e("MainActivity",
                "preview password dialog show scope=" + (previewScope == null ? "none" : previewScope.scope)
                        + " entry=" + describeSecretDigest(previewScope == null ? null : previewScope.entryName)
                        + " depth=" + this.historyStack.size());
        DialogBuilder builder = new DialogBuilder(this);
        builder.title = title;
        builder.message = message;
        builder.view = (TextInputLayout) password.first;
        PasswordConfirmListener positiveListener = new PasswordConfirmListener(
                this, textInputEditText, title, message, 0
        );
        builder.positiveText = "\u786e\u5b9a";
        builder.positiveListener = positiveListener;
        ArchiveDialogListener negativeListener = new ArchiveDialogListener(this, 0);
        builder.negativeText = cancelLabel;
        builder.negativeListener = negativeListener;
        // Not cancelable, so the dialog is left through its buttons only.
        builder.cancelable = false;
        builder.show();
    }

    @Override
    public final void onEvent(final ArchiveJob type, final String message) {
        // Moves the service event onto the UI thread.
        runOnUiThread(new BackgroundTask2(
                this, type, message, 7
        ));
    }

    public final SortOption[] buildFeatures() {
        // Returns a fresh one-element array, so each dialog gets its own mutable sort option
        // starting from SortOption.create.
        return new SortOption[]{SortOption.create(this)};
    }

    private static String toLocalFileName(String name) {
        if (name == null) {
            return null;
        }
        // File.getName drops any folders, so '../x/y.zip' gives 'y.zip'; an empty name, '.' or
        // '..' gives null.
        String base = new File(name).getName();
        if (base.isEmpty() || ".".equals(base) || "..".equals(base)) {
            return null;
        }
        return base;
    }

    /**
     * 关闭当前显示的对话框，并忽略其 dismiss 回调
     */
    public final void dismissPendingDialog() {
        GeneralDialog current = activeDialog2;
        activeDialog2 = null;
        if (current == null) return;
        // cancelled is true only while dismiss runs, so a dismiss callback fired synchronously can
        // tell the dialog was closed in code; dismissCount covers callbacks that arrive later, one
        // per suppressed dialog.
        cancelled = true;
        try {
            if (current.isShowing()) {
                dismissCount++;
                current.dismiss();
            }
        } finally {
            // Reset even if dismiss throws.
            cancelled = false;
        }
    }

    public final void openTreePicker(int op) {
        // The saved root is dropped before asking, so a cancelled request leaves no root and the
        // next picker asks again.
        if (archiveEntry != null) archiveEntry.clearRoot();
        pendingPickerOp = op;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Read, write and persistable grants are requested so the root can be kept and written
        // across restarts.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        folderLauncher.launch(intent);
    }

    @Override
    public final void onTaskStarted(ArchiveJob request) {
        // Task callbacks are all posted to the UI thread, each with its own mode.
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
    public final void onTaskUpdated(ArchiveJob request) {
        runOnUiThread(new MainActivityTask(this, request, 0));
    }

    public final void extractSelectedItems(DocumentFile features, FilePickerAdapter dialog, boolean volumeMode, GeneralDialog autoDetectedCheckBox) {
        // A null adapter yields an empty selection, which leads to the single-file path or the
        // volume-count toast.
        ArrayList selectedUris = dialog == null
                ? new ArrayList(): null;
        if (selectedUris == null) {
            // 从选中项里提取实际 Uri，跳过隐藏项
            selectedUris = new ArrayList();
            // The selection is copied first; hidden entries and entries without a URI are skipped.
            for (Object item : new ArrayList(dialog.getSelectedItems())) {
                ArchiveEntry2 selected = (ArchiveEntry2) item;
                Uri uri = selected.document.getUri();
                if (!selected.hidden && uri != null) selectedUris.add(uri);
            }
        }

        // Two or more URIs are passed on together after the space check.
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
        // One or zero selected: the current file itself is extracted after a space check on its
        // provider size.
        ExtractCallback dialog2 = new ExtractCallback(this, autoDetectedCheckBox, fileUri, 0);
        warnMissingDirectory(false);
        ensureFreeSpace(dialog2, querySourceSize(fileUri));

    }

    public final void extractFromSelection(File uri, HashSet inputDir, boolean outputDir, GeneralDialog selectedFiles) {
        ArrayList selectedUris = new ArrayList();
        // Only paths that still exist as regular files are kept, sorted with SortComparator(6).
        if (!inputDir.isEmpty()) {
            for (String selected : (HashSet<String>) inputDir) {
                File file = new File(selected);
                if (file.exists() && file.isFile()) selectedUris.add(file);
            }
            Collections.sort(selectedUris, new SortComparator(6));
        }
        // Two or more files become file: URIs passed on together after a space check.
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
        // Otherwise the given file is extracted alone after a space check.
        Uri output = Uri.fromFile(uri);
        Uri fileUri = output;
        ExtractCallback dialog2 = new ExtractCallback(this, selectedFiles, fileUri, 1);
        warnMissingDirectory(false);
        ensureFreeSpace(dialog2, querySourceSize(fileUri));
        return;
    }

    public final void showExtractMenu(DocumentFile basePath, DocumentFile currentInputDir, String dialog, Runnable autoCloseDialog, ExtractListener refreshCallback) {
        // The menu needs an existing file; its name, or a fixed fallback, is the title.
        if (!basePath.exists() || !basePath.isFile()) {
            ColorResources.showToast(0, this, "文件不存在");
            return;
        }
        String docFile = basePath.getName() != null ? basePath.getName() : "文件";
        boolean isApkFile = ApkUtils.isInstallPackage(docFile);
        String[] menuOptions;
        // Install packages get an extra first item, shifting the rest down by one;
        // FileOpenClickListener receives isApkFile.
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

    public final void showRenameDialog(DocumentFile doc, DocumentFile parentDir, ExtractListener selfScanHandler) {
        // Needs an existing file with a non-blank name.
        if (doc == null || !doc.exists() || !doc.isFile()) {
            ColorResources.showToast(0, this, "文件不存在");
            return;
        }
        String originalName = doc.getName();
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
        GeneralDialog dialog = dialogBuilder.build();

        // The rename runs from ExtractDialogListener once the dialog is shown; it receives the
        // original name, document, parent and refresh handler.
        dialog.setOnShowListener(new ExtractDialogListener(dialog, selfScanHandler, parentDir, doc, docUri, input, this, originalName));

        dialog.show();
        input.requestFocus();
        input.postDelayed(new ShowKeyboardRunnable(this, input, 1), 200);
    }

    public final File createArchiveFile(File dir) {
        if (dir == null) return null;
        // The sanitized name is tried first as '<name>.mxa'; a taken name gets a timestamp and,
        // from the second try, StringFormats.formatIndex with '_'. Up to 50 candidates are tried,
        // then null.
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
        // Requires an existing regular file.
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
        GeneralDialog dialog = b.build();
        // DialogShowListener2 mode 0 performs the rename with the callback once the dialog is
        // shown.
        dialog.setOnShowListener(new DialogShowListener2(this, dialog, input, originalName, file, callback, 0));
        dialog.show();
        input.requestFocus();
        input.postDelayed(new ShowKeyboardRunnable(this, input, 2), 200);
    }

    public final void styleEditText(EditText editText) {
        // Padding of 12 dp sideways and 10 dp vertically: at density 3.0 that is 36 and 30 pixels,
        // with the int cast rounding down.
        int paddingPx = (int) (12 * getResources().getDisplayMetrics().density);
        int paddingVerticalPx = (int) (10 * getResources().getDisplayMetrics().density);
        editText.setPadding(paddingPx, paddingVerticalPx, paddingPx, paddingVerticalPx);
        editText.setTextColor(ColorUtils.getColor(this, R.color.text_primary));
        editText.setHintTextColor(ColorUtils.getColor(this, R.color.text_hint));
        editText.setBackgroundResource(R.drawable.bg_input);
    }

    public final void logPreviewState(String stage, long attempt, PreviewState state, String extra) {
        StringBuilder builder = new StringBuilder();
        // Depth is the size of historyStack at logging time. The session appears only as its
        // class name.
        builder.append("preview state stage=").append(stage).append(" attempt=").append(attempt).append(" depth=").append(this.historyStack.size());
        if (state != null) {
            // Title and password appear only as digest summaries and the fingerprint only as its
            // first 12 characters.
            builder.append(" titleHash=").append(describeSecretDigest(state.title)).append(" fingerprint=").append(truncateForLog(state.fingerprint)).append(" password=").append(describeSecretDigest(state.password)).append(" session=").append(state.session == null ? "none" : state.session.getClass().getSimpleName()).append(" cache=").append(state.cacheFile);
        }

        if (!TextUtils.isEmpty(extra)) {
            builder.append(" ").append(extra);
        }

        Log.e("MainActivity", builder.toString());
    }

    /**
     * 解压完成后打开结果目录浏览对话框，可继续解压其中选中的文件
     */
    public final boolean tryExtractArchive(Uri extractedUri, Uri outputTreeUri, String outputPath) {
        // displayPath starts as the caller's path and is replaced by the target's name, or a fixed
        // label, when that path is blank.
        String displayPath = outputPath;
        // Progress is hidden first, whatever the outcome.
        dialogHelper.hide();

        // 先尝试把解压结果 Uri 解析为可浏览的目录
        DocumentFile target = null;
        if (extractedUri != null) {
            try {
                // A document URI is turned into a tree URI rooted at that document; it is kept
                // only if it exists and is a directory.
                if (DocumentsContract.isDocumentUri(this, extractedUri)) {
                    String authority = extractedUri.getAuthority();
                    String documentId = DocumentsContract.getDocumentId(extractedUri);
                    if (authority != null && !authority.trim().isEmpty() && documentId != null
                            && !documentId.trim().isEmpty()) {
                        target = DocumentFile.fromTreeUri(this, DocumentsContract.buildTreeDocumentUri(authority, documentId));
                        if (!target.exists() || !target.isDirectory()) {
                            target = null;
                        }
                    }
                }
            } catch (Exception e) {
                target = null;
            }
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
                // URIs that are not child documents are tried as a tree, then as a single
                // document, each counted only if it is a directory.
                if (!childDocument) {
                    try {
                        target = DocumentFile.fromTreeUri(this, extractedUri);
                        found = target.exists() && target.isDirectory();
                    } catch (Exception e) {}
                    if (!found) {
                        try {
                            target = DocumentFile.fromSingleUri(this, extractedUri);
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
            DocumentFile outputDir;
            // Fallback: the output tree itself must exist as a directory.
            if (outputTreeUri != null) {
                try {
                    outputDir = DocumentFile.fromTreeUri(this, outputTreeUri);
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
                // Looks for a child folder named after the extracted URI or after the last segment
                // of outputPath; without a match the output folder itself is shown.
                String childName = extractedUri != null ? getFileNameFromUri(extractedUri) : null;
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
        // Returns false without a dialog when nothing browsable was found, leaving the caller to
        // report it.
        if (target == null) {
            return false;
        }
        ColorResources.showToast(0, this, "解压成功");
        if (outputPath == null || outputPath.trim().isEmpty()) {
            displayPath = target.getName() != null && !target.getName().trim().isEmpty() ? target.getName() : "系统目录";
        }
        Dialog previous = extractResultDialog;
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
        SortOption[] sortOptions = buildFeatures();
        // currentPath holds the folder shown and its label; pathStack is shared by the up button,
        // back handler and loaders.
        PathItem[] currentPath = {new PathItem(target, displayPath)};
        ArrayList pathStack = new ArrayList<>();
        fileList.setLayoutManager(new LinearLayoutManager(this));
        fileList.setHasFixedSize(true);
        fileList.setItemAnimator(null);
        GeneralDialog[] dialogHolder = new GeneralDialog[1];
        TextView[] countLabelHolder = new TextView[1];
        boolean[] searching = {false};
        boolean[] selectionMode = {false};
        ArchiveSession loadToken = new ArchiveSession();
        Runnable[] pendingRunnable = new Runnable[1];
        FilePickerAdapter[] adapterHolder = new FilePickerAdapter[1];
        // countUpdater, clearSelection and loadDirectory are shared by the click, select, up and
        // back handlers.
        ShowMessageRunnable countUpdater = new ShowMessageRunnable(selectionMode, adapterHolder, countLabelHolder, selectedCountView, 5);
        BackgroundTask2 clearSelection = new BackgroundTask2(selectedPaths, adapterHolder, countUpdater, 11);
        PasswordTask loadDirectory = new PasswordTask(this, adapterHolder, currentPath, loadToken, searchInput, target,
                displayPath, outputTreeUri, pathInput, pathStack, upButton, emptyView);
        FileActionHandler clickHandler = new FileActionHandler(this, loadToken, adapterHolder, pathStack, currentPath,
                selectionMode, selectAllButton, clearSelection, searchInput, loadDirectory);
        ChooserCallback selectHandler = new ChooserCallback(this, currentPath, dialogHolder, selectionMode, adapterHolder,
                selectAllButton, countUpdater, selectedPaths, loadDirectory);
        ChooserCallback selectHandler2 = new ChooserCallback(this, currentPath, dialogHolder, selectionMode, adapterHolder,
                selectAllButton, countUpdater, selectedPaths, loadDirectory);
        FilePickerAdapter adapter = adapterHolder[0] = new FilePickerAdapter(selectedPaths, clickHandler, selectHandler, selectHandler2,
                countUpdater, false);
        adapter.archiveOpener = new FileImportCallback(this, outputTreeUri, displayPath, loadToken, adapterHolder, pathStack,
                currentPath, selectionMode, selectAllButton, clearSelection, searchInput, loadDirectory);
        // The first sort option is the default, so buildFeatures must return at least one entry.
        adapter.setSortOption(sortOptions[0]);
        fileList.setAdapter(adapterHolder[0]);
        bindSortButton(sortButton, sortOptions, new ItemVisibilityUpdater(adapterHolder, sortOptions, emptyView, 0));
        setupSubmitListeners(searchInput, searchButton,
                new TaskRunnable(this, searchInput, loadToken, adapterHolder, emptyView, searching, loadingView, fileList,
                        pathInput, goPathButton, upButton, selectAllButton, selectCurrentButton, searchButton,
                        countLabelHolder, pendingRunnable, pathStack, clearSelection, target, displayPath));
        upButton.setOnClickListener(new ListClickListener(pathStack, currentPath, selectionMode, adapterHolder, selectAllButton,
                clearSelection, searchInput, loadDirectory));
        selectAllButton.setOnClickListener(new ToggleClickListener(selectionMode, 6, adapterHolder));
        searchInput.addTextChangedListener(new TextInputWatcher(adapterHolder, emptyView));
        // The first folder load starts before the dialog is built.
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
        GeneralDialog dialog = builder.build();
        dialogHolder[0] = dialog;
        // extractResultDialog now points at this browser, so a later result dismisses it.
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
        // Needs a current level and at least one entry; otherwise nothing happens.
        PreviewState state = getTopSession();
        if (state != null) {
            boolean sourceEncrypted = request.sourceEncrypted;
            List entries = (List) request.entries;
            if (!entries.isEmpty()) {
                long attempt = attemptCounter.incrementAndGet();
                logPreviewState("nested-start", attempt, state,
                        "entry=" + describeSecretDigest(request.entryName) + " display="
                        + describeSecretDigest(request.displayName) + " count=" + entries.size()
                        + " sourceEncrypted=" + sourceEncrypted);
                // 源压缩包已加密但还没有密码时，先请求密码
                if (sourceEncrypted && TextUtils.isEmpty(state.password)) {
                    // The retry reruns this request through PasswordRetryListener once a password
                    // is given.
                    setRetryPending("parent_entry", state, request, request.entryName,
                            new PasswordRetryListener(this, request, 0));
                    handlePasswordError("PASSWORD_REQUIRED");
                    return;
                }
                // The worker runs under a new operation, so the progress dialog can cancel it.
                dialogHelper.show("正在准备预览", null);
                dialogHelper.setMessage("正在加载预览文件...");
                CancellableOperation engine = createResultHolder();
                new Thread(new NestedArchiveTask(this, engine, state, request, attempt)).start();
            }
        }
    }

    public final void enqueueTask(ArchiveJob job) {
        // Must run on the main thread; called from another thread it reposts itself and returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new MainActivityTask(this, job, 3));
            return;
        }
        // On API 33 and up the notification permission is requested once per activity instance; a
        // launcher failure is only logged.
        if (Build.VERSION.SDK_INT >= 33 && !autoRename
                && PermissionUtils.checkPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
            autoRename = true;
            try {
                mgrLauncher.launch("android.permission.POST_NOTIFICATIONS");
            } catch (IllegalStateException e) {
                Log.w("MainActivity", "Unable to request notification permission before archive task", e);
            }
        }
        ArchiveServiceConnector connector = activityHelper;
        // A bound service takes the job at once.
        if (connector.bound) {
            ArchiveService service = connector.service;
            if (service != null) {
                service.enqueue(job);
                return;
            }
        }
        // 服务尚未绑定时先排队，绑定完成后再提交
        synchronized (connector.callbacks) {
            // Otherwise the job waits in the connector's queue, under the queue's own lock, until
            // the binding completes.
            connector.callbacks.add(job);
        }
        Context context = connector.appContext;
        // Binding starts only if the service is neither bound nor binding, so repeated calls while
        // waiting do not bind twice. startService comes before bindService so the service keeps
        // running after unbinding.
        if (!connector.bound && !connector.started) {
            connector.started = true;
            Intent intent = new Intent(context, ArchiveService.class);
            context.startService(intent);
            context.bindService(intent, connector.receiverCallback, Context.BIND_AUTO_CREATE);
        }
    }

    public final void submitDecompressTask(File file, Uri uri, File destDir, String password,
                                           boolean fromCache, ExtractResult pick) {
        // Logs the password only as a digest summary and the fingerprint truncated.
        Log.w("MainActivity",
            "decompress submit file=" + (file != null ? file.getAbsolutePath() : String.valueOf(uri))
                + " archive=" + (file != null ? file.getName() : getFileNameFromUri(uri))
                + " fingerprint=" + truncateForLog(fingerprint)
                + " password=" + describeSecretDigest(password)
                + " cacheFile=" + fromCache);
        // openPickedItem runs before the job is built; it acts only on a pick without an error.
        openPickedItem(pick);

        // The builder's field names are used as they stand: subtitle carries the destination path
        // and location the password; paths is set only for a local file, title only for a URI.
        TaskBuilder builder = new TaskBuilder(3);
        builder.subtitle = destDir.getAbsolutePath();
        builder.location = password;
        builder.includeHidden = true;
        if (file != null) {
            builder.paths = new ArrayList<>();
            builder.paths.add(file.getAbsolutePath());
        }
        if (uri != null) {
            builder.title = uri.toString();
        }
        applyPickResult(builder, pick);
        ArchiveJob job = builder.build();
        // destDir is tracked only for a staged pick, and the source file only when it is a cache
        // copy.
        grantOutputUris(job, pick, destDir, fromCache ? file : null);

        String jobId;
        // A cache-copy job's id is kept in lastPath and a UI task posted; other jobs clear
        // lastPath.
        if (fromCache && (jobId = job.id) != null) {
            lastPath = jobId;
            runOnUiThread(new MainActivityTask(this, 15));
        } else {
            lastPath = null;
        }

        enqueueTask(job);
    }

    public final void updateDialogState() {
        // At the outer level the preview dialog is simply dismissed, with its dismiss callback;
        // when nested it closes silently and resetState2 returns to the parent.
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
        PreviewState preview = getTopSession();
        // No level: every mirror field is cleared.
        if (preview == null) {
            this.cacheDir = null;
            this.cacheName = null;
            this.previewUri = null;
            this.archivePath = null;
            return;
        }
        File resolvedFile = preview.cacheFile;
        // The level's cache file is used while it exists, otherwise the session's.
        if (resolvedFile == null || !resolvedFile.exists()) {
            PreviewSession session = preview.session;
            if (session != null) {
                resolvedFile = session.getCacheFile();
                preview.session.getStatus();
            }
        }
        // archivePath receives the fingerprint, not a path.
        this.cacheDir = resolvedFile;
        this.cacheName = preview.displayName;
        this.previewUri = preview.sourceUri;
        this.archivePath = preview.fingerprint;
    }

    public final boolean hasEnoughSpace(long requiredBytes) {
        // Non-interactive variant of ensureFreeSpace: a shortage posts a message and returns
        // false; zero or unknown sizes pass. Example: 1 GB needs 2 GB free.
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
            // Without a cache folder availability is 0, which skips the check below.
            if (cacheDir == null) {
                availableBytes = 0L;
            } else {
                try {
                    availableBytes = new StatFs(cacheDir.getAbsolutePath()).getAvailableBytes();
                } catch (Exception e) {
                    Log.w("MainActivity", "Unable to query preview cache storage", e);
                    // If StatFs fails the check is skipped and the preview proceeds.
                    return;
                }
            }
            // Example: a 100 MB archive needs 100 + 32 = 132 MB of cache space.
            if (availableBytes > 0L) {
                long safetyBuffer = 32L * 1024L * 1024L;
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
            // sneakyThrow rethrows the original Throwable, the PreviewException included, without
            // wrapping it.
            throw sneakyThrow(t);
        }
    }

    public final void populatePreview(PreviewState preview, ActivityHolder progress) throws Exception {
        AtomicLong counter = this.attemptCounter;
        logPreviewState("populate-start", counter.incrementAndGet(), preview, null);

        ArrayList entries;
        // With a session, the password is set on it before listing, and its cache file, source
        // name and status are copied back to the level. Without one the level's cache file is
        // listed directly, and a missing file fails.
        PreviewSession session = preview.session;
        if (session != null) {
            session.setPassword(preview.password);
            entries = preview.session.loadEntries(this, progress);
            File cacheFile = preview.session.getCacheFile();
            if (cacheFile != null && cacheFile.exists()) {
                preview.cacheFile = cacheFile;
            }
            if (preview.session.getSourceName() != null) {
                preview.sourceName = preview.session.getSourceName();
            }
            preview.status = preview.session.getStatus();
        } else {
            File source = preview.cacheFile;
            if (source == null) {
                throw new Exception("Unable to read preview source");
            }
            entries = PrivateZipManager.listPreviewEntries(this, source, preview.password, progress);
        }

        long start = System.currentTimeMillis();
        ArchiveListing tree = new ArchiveListing();
        tree.entries = new ArrayList<>();
        tree.root = new PreviewState(3);
        tree.entries = entries;
        // 统计目录与文件数量
        int size = entries.size();
        // Null entries are skipped when counting.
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
        PreviewState index = new PreviewState(3);
        if (treeEntries != null) {
            for (ArchiveEntry entry : (List<ArchiveEntry>) treeEntries) {
                if (entry != null) {
                    String path = normalizeEntryPath(entry.path);
                    if (path.isEmpty()) {
                        continue;
                    }
                    if (entry.directory) {
                        if (!path.endsWith("/")) {
                            path = path.concat("/");
                        }
                        addDirectory(index, path);
                        continue;
                    }
                    // Every ancestor of a file becomes a folder even without its own entry:
                    // 'a/b/c.txt' adds 'a/' and 'a/b/' and files c.txt under 'a/b/'.
                    String[] parts = path.split("/");
                    if (parts.length > 1) {
                        StringBuilder builder = new StringBuilder();
                        for (int j = 0; j < parts.length - 1; j++) {
                            // Empty segments from doubled slashes are skipped.
                            if (!parts[j].isEmpty()) {
                                if (builder.length() > 0) {
                                    builder.append("/");
                                }
                                builder.append(parts[j]);
                                addDirectory(index, builder.toString() + "/");
                            }
                        }
                    }
                    // File entries are copied with their normalized path, size and time rather
                    // than shared.
                    putNestedEntry(index, parentPath(path), new ArchiveEntry(path, false, entry.size, entry.modifiedTime));
                }
            }
        }
        // The index replaces the placeholder root, then the listing is attached to the level and
        // the mirror fields refreshed.
        tree.root = index;
        preview.listing = tree;
        Log.e("MainActivity",
            "preview prepare dialog data costMs=" + (System.currentTimeMillis() - start)
                + " entries=" + entries.size());
        logPreviewState("populate-success", counter.incrementAndGet(), preview,
            "entries=" + entries.size() + " passwordVerified=" + Boolean.TRUE.equals(PrivateZipManager.passwordVerified.get()));
        applyPreviewSource();
    }

    /** 跳过 offset 字节后，把最多 64 KB 内容计入摘要。 */
    public final void updateFingerprint(Uri uri, MessageDigest digest, long offset) throws IOException {
        try (InputStream in = DocumentUtils.openInputStream(this, uri, "read archive fingerprint segment")) {
            // skip may move less than asked or nothing; when it moves nothing a single read
            // advances one byte, and end of stream stops skipping early.
            long remaining = Math.max(0L, offset);
            while (remaining > 0) {
                long skipped = in.skip(remaining);
                if (skipped <= 0) {
                    if (in.read() == -1) break;
                    remaining--;
                    continue;
                }
                remaining -= skipped;
            }
            // Then at most 64 KiB is read in 8 KiB steps; an early end just hashes fewer bytes.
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
        StorageSettings settings = storageHelper;
        // Either setting being valid means no warning.
        boolean hasConfig = isCompress
            ? settings.loadOutputConfig(true).valid
            : settings.loadOutputConfig(false).valid;
        if (hasConfig) return;
        // Each toast appears at most once per activity instance.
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
        // targetUri is the document tree to export into.
        Uri targetDirUri = (Uri) pick.targetUri;

        // Staged output is copied into the tree, then deleted; the result uses the copied
        // location, falling back to the tree URI.
        if (pick.shouldCopy()) {
            try {
                boolean shouldCopy = pick.shouldCopy();
                String resultUri = null;
                ApiCallback copied;
                if (!shouldCopy) {
                    copied = null;
                } else {
                    runOnUiThread(new MainActivityTask(this, 28));
                    copied = FileArchiveUtils.copyDirectoryToDocument(this, tempOutputDir, targetDirUri, new ActivityHolder(this, 2));
                }
                // The temporary output is deleted after the copy, whether it succeeds or fails. In
                // the non-copy path it is handed on to CopyRunnable instead.
                deleteRecursively(tempOutputDir);
                String destinationPath = (String) pick.destinationName;
                String relativePath;
                if (copied != null) {
                    relativePath = (String) copied.second;
                } else {
                    relativePath = null;
                }
                // Destination path: the saved name joined with the copied folder's relative path
                // when both exist, so 'Download' and 'out' give 'Download/out'.
                if (destinationPath != null && !destinationPath.trim().isEmpty()) {
                    if (relativePath != null && !relativePath.trim().isEmpty()) {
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
                if (copied != null && (copiedUri = (Uri) copied.third) != null) {
                    resultUri = copiedUri.toString();
                } else if (targetDirUri != null) {
                    resultUri = targetDirUri.toString();
                }
                runOnUiThread(new ShowMessageRunnable(this, resultUri, pick, destinationPath, 8));
                return;
            } catch (Exception e) {
                // On failure the staged copy is deleted as well and an error shown.
                deleteRecursively(tempOutputDir);
                String message = e.getMessage() != null && !e.getMessage().trim().isEmpty()
                    ? "导出到目标目录失败：" + e.getMessage() : "导出到目标目录失败";
                runOnUiThread(new ArchiveErrorTask(this, message, 4));
                return;
            }
        }

        // The output is complete: the worker lets go of its operation before the result is shown,
        // so the result's cancel (showExtractedFiles) can't delete the output.
        CancellableOperation running = this.archiveSession;
        if (running != null && running.runningThread == Thread.currentThread()) {
            releaseTask(running);
        }
        // Local output goes straight to the result browser.
        runOnUiThread(new CopyRunnable(this, tempOutputDir));
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the all-files screen resumes the pending operation only if access is now
        // granted; otherwise the pending state is dropped.
        if (requestCode == REQ_ALL_FILES) {
            if (Build.VERSION.SDK_INT >= 30 && Environment.isExternalStorageManager()) {
                continueAfterStoragePermission();
                return;
            }
            archiveState = 1;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Insets are applied to the root and header views.
        Toaster.applyInsets(this,
            findViewById(R.id.layout_main_root),
            findViewById(R.id.layout_main_header),
            null);
        launchIntent = getIntent();
        // A fresh start handles the launch intent; a restored one keeps the saved flag and, when a
        // URI was pending, marks it for replay.
        if (savedInstanceState == null) {
            shouldHandleInitialIntent = true;
        } else {
            shouldHandleInitialIntent = savedInstanceState.getBoolean(KEY_SHOULD_HANDLE_INITIAL_INTENT, false);
            String serialized = savedInstanceState.getString(KEY_PENDING_ARCHIVE_URI);
            if (!TextUtils.isEmpty(serialized)) {
                pendingUri = Uri.parse(serialized);
                finished = true;
            }
        }

        FeedbackSubmitter privacy = FeedbackSubmitter.getInstance(this);
        feedbackPrivacyManager = privacy;
        // Consent is required when privacy was never accepted or the accepted version is below 3.
        // Until then, initialization is deferred and the method returns.
        if (!privacy.isPrivacyAccepted()
            || privacy.prefs.getInt("privacy_version", 0) < 3) {
            Dialog dialog = new ConsentDialog(this, new ActivityHolder(this, 1));
            dialog.show();
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.CENTER);
            }
            return;
        }
        // Consent already given: initialization and the intent replay run now.
        initializeApp();
        startMainFlow();
    }

    /**
     * Runs after initializeApp, once consent is given. initializeApp has already bound the main
     * buttons; what is left is the launch intent (VIEW, SEND, SEND_MULTIPLE) or the incoming
     * archive restored in onCreate, which resumePendingIntent handles once.
     */
    public final void startMainFlow() {
        resumePendingIntent();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The aux controller is detached, released and dropped.
        AuxController controller = auxController;
        if (controller != null) {
            controller.detach();
            controller.release();
            auxController = null;
        }
        activeDialog = null;
        OpenTargetHelper presenter = progressPresenter != null ? progressPresenter : dialogHelper;
        if (presenter != null) {
            Handler handler = presenter.handler;
            // Pending presenter messages are dropped, then release runs on the main thread,
            // directly or by post.
            handler.removeCallbacksAndMessages(null);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                presenter.release();
            } else {
                handler.post(new PresenterTask(presenter, 0));
            }
        }
        ArchiveServiceConnector connector = activityHelper;
        if (connector != null) {
            // 移除已回收或指向当前 Activity 的监听
            synchronized (connector.activities) {
                // Iterates backwards so removals do not shift entries still to be checked.
                for (int i = connector.activities.size() - 1; i >= 0; i--) {
                    ActivityCallbacks callbacks = (ActivityCallbacks) ((WeakReference) connector.activities.get(i)).get();
                    if (callbacks == null || callbacks == this) {
                        connector.activities.remove(i);
                    }
                }
            }
            // The service stops calling this activity once it is removed from the listeners.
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
        // setIntent makes getIntent return the new intent.
        setIntent(intent);
        launchIntent = intent;
        FeedbackSubmitter privacy = feedbackPrivacyManager;
        // Without consent the intent is only stored for replay after consent.
        if (privacy != null && (!privacy.isPrivacyAccepted()
            || privacy.prefs.getInt("privacy_version", 0) < 3)) {
            shouldHandleInitialIntent = true;
            return;
        }
        handleIncomingIntent(intent);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQ_STORAGE) {
            return;
        }
        // An empty result array, as from a cancelled request, counts as denied.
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
        archiveState = 1;
    }

    @Override
    public final void onResume() {
        super.onResume();
        FeedbackSubmitter privacy = feedbackPrivacyManager;
        if (privacy != null && privacy.isPrivacyAccepted()) {
            // A pending package install resumes only with install permission; either way the
            // pending state is cleared.
            if (ApkInstallUtils.pendingFlag && ApkInstallUtils.pendingFile != null) {
                if (ApkInstallUtils.canInstallUnknownApps(this)) {
                    File apk = ApkInstallUtils.pendingFile;
                    ApkInstallUtils.pendingFlag = false;
                    ApkInstallUtils.pendingFile = null;
                    ApkInstallUtils.startPackageInstallThread(this, apk);
                } else {
                    ApkInstallUtils.pendingFlag = false;
                    ApkInstallUtils.pendingFile = null;
                    Toaster.show(0, this, "未授予安装权限，已取消自动安装");
                }
            }
            OkHttpClient client = UpdateChecker.httpClient;
            SharedPreferences installPrefs =
                getApplicationContext().getSharedPreferences("update_download_prefs", MODE_PRIVATE);
            // A downloaded update is checked against its expected version code; invalid files are
            // deleted and the pending state cleared.
            String pendingPath = installPrefs.getString("pending_apk_path", null);
            if (!TextUtils.isEmpty(pendingPath)) {
                int expectedVc = installPrefs.getInt("pending_version_code", -1);
                File pendingApk = new File(pendingPath);
                if (!UpdateChecker.isValidUpdate(this, pendingApk, expectedVc)) {
                    UpdateChecker.clearPendingUpdate(this);
                    if (pendingApk.exists()) pendingApk.delete();
                    Toaster.show(0, this, "已下载的更新安装包无效，请重新下载");
                    return;
                }
                // With install permission the update installs now; without it the pending state is
                // still cleared.
                if (ApkInstallUtils.canInstallUnknownApps(this)) {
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
        // The replay flag is always saved; the pending URI only when one exists.
        outState.putBoolean(KEY_SHOULD_HANDLE_INITIAL_INTENT, shouldHandleInitialIntent);
        Uri uri = pendingUri;
        if (uri != null) {
            outState.putString(KEY_PENDING_ARCHIVE_URI, uri.toString());
        }
        super.onSaveInstanceState(outState);
    }

    public final void confirmPasswordThen(Runnable continuation) {
        // Password sources in order: the field, then memory, then the vault default; a password
        // found elsewhere is also put into the field.
        String typedPassword = passwordInput != null && passwordInput.getText() != null
            ? passwordInput.getText().toString() : "";
        String effectivePassword = "";
        if (TextUtils.isEmpty(typedPassword)) {
            if (!TextUtils.isEmpty(cachedPassword)) {
                if (passwordInput != null) {
                    passwordInput.setText(cachedPassword);
                }
                effectivePassword = cachedPassword;
            } else {
                PasswordVault vault = archiveReader;
                Account savedPassword;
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

        // With a password the continuation runs at once.
        if (!effectivePassword.isEmpty()) {
            continuation.run();
            return;
        }

        // Otherwise a confirm dialog explains that the field is empty and offers an optional
        // password; ShowListener runs the continuation.
        LinearLayout padded = new LinearLayout(this);
        padded.setOrientation(LinearLayout.VERTICAL);
        // A 16 dp margin: at density 2.0 that is 32 pixels below the hint.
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

        ApiCallback input = createPasswordInputDialog("解压密码（可留空）");
        TextInputEditText confirmInput = (TextInputEditText) input.editText;
        padded.addView((TextInputLayout) input.layout, contentParams);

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

    public final void openPickedItem(@Nullable ExtractResult result) {
        // Null results and results with an error are ignored.
        if (result == null) {
            return;
        }
        String error = (String) result.error;
        if (error != null && !error.trim().isEmpty()) {
            return;
        }
        // Document results open inside the granted tree; both the root URI and root document must
        // be available.
        if (result.isDocument()) {
            Uri entryUri = (Uri) result.uri;
            if (entryUri == null) {
                return;
            }
            Uri rootUri = this.getRootUri();
            StorageSettings storageSettings = this.archiveEntry;
            DocumentFile rootDocument = null;
            if (storageSettings != null) {
                Uri docUri = storageSettings.getRootTreeUri();
                if (docUri != null) {
                    try {
                        rootDocument = DocumentFile.fromTreeUri(storageSettings.context, docUri);
                    } catch (Exception e) {
                    }
                }
            }
            if (rootUri != null && rootDocument != null) {
                String rootPath = Preconditions.normalizePath(this.getRootPath());
                String targetPath = Preconditions.normalizePath((String) result.path);
                // The target must lie strictly below the root: with root '/Download',
                // '/Download/out' opens, while '/Download' itself and '/Downloads/x' are rejected.
                if (rootPath == null || targetPath == null || targetPath.equals(rootPath) || !targetPath.startsWith(rootPath + "/")) {
                    return;
                }
                try {
                    DocumentFile target = Preconditions.findDocument(rootDocument, rootPath, targetPath);
                    FileOps.openDocumentFolder(this, rootUri, rootPath, target, targetPath);
                    return;
                } catch (Exception e2) {
                    // Lookup or open failures are silent.
                    return;
                }
            }
            return;
        }
        // Local results open their folder.
        File file = (File) result.file;
        FileOps.openFolder(this, file);
    }

    public final void applyPickerState(FilePickerAdapter adapter, File target, File source, String renameValue) {
        // Recent files are shown only without a search and while the folder shown is the start
        // folder; otherwise, and on any error, the recent list is emptied.
        if (adapter == null) {
            return;
        }
        try {
            boolean duplicate = false;
            if (renameValue == null || renameValue.trim().isEmpty()) {
                if (target != null && source != null) {
                    String a = FileOps.pathKey(target);
                    String b = FileOps.pathKey(source);
                    if (a != null && a.equals(b)) {
                        duplicate = true;
                    }
                }
            }
            if (duplicate) {
                adapter.setRecentFiles(FileOps.listRecent(this, target));
            } else {
                adapter.setRecentFiles(Collections.EMPTY_LIST);
            }
        } catch (Exception e) {
            adapter.setRecentFiles(Collections.EMPTY_LIST);
        }
    }

    @NonNull
    public final File ensurePreviewFile(@NonNull PreviewState session, String loadingMessage, int format) throws Exception {
        // A blank message becomes a default text.
        String message = TextUtils.isEmpty(loadingMessage) ? "Loading preview..." : loadingMessage;

        // An existing local file is used as is.
        if (session.file != null && session.file.exists()) {
            return session.file;
        }

        if (session.session == null) {
            throw new Exception("Unable to locate preview source");
        }

        // Otherwise the session fetches the file, reporting through LoadResult2 with the given
        // format; a missing result fails.
        File file = session.session.fetch(this, new LoadResult2(this, message, format));
        if (file == null || !file.exists()) {
            throw new Exception("Unable to locate preview source");
        }
        // The level takes the fetched file, display name and, when known, content type, then the
        // mirror fields are refreshed.
        session.file = file;
        session.displayName = session.session.getDisplayName();
        if (session.session.getContentType() != null) {
            session.contentType = session.session.getContentType();
        }
        applyPreviewSource();
        return file;
    }

    public final void openFileLocations(@Nullable List<Uri> fileUris) {
        if (fileUris == null) return;
        for (Uri uri : fileUris) {
            // Only file: URIs with a path are handled; folders open themselves, files their
            // parent.
            if (uri == null || !"file".equalsIgnoreCase(uri.getScheme())) continue;
            String path = uri.getPath();
            if (path == null || path.trim().isEmpty()) continue;
            File selected = new File(path);
            File target = selected.isDirectory() ? selected : selected.getParentFile();
            FileOps.openFolder(this, target);
        }
    }

    public final void updateMasterPasswordButton(@NonNull MaterialButton button) {
        // The label follows the master_password_enabled preference.
        boolean enabled = this.archiveReader.prefs.getBoolean("master_password_enabled", false);
        if (enabled) {
            button.setText("修改主密码");
        } else {
            button.setText("设置主密码");
        }
    }

    public final void extractSelected(Set<String> selectedPaths, List<ArchiveEntry> allEntries) {
        PreviewState session = this.getTopSession();
        if (session == null) {
            Toaster.show(0, this, "无法定位压缩包源文件");
            return;
        }
        // Map from normalized path to file entry; folders are left out.
        Map<String, ArchiveEntry> entryMap = new LinkedHashMap<>();
        if (allEntries != null) {
            int i = 0;
            List<ArchiveEntry> list = allEntries;
            int size = list.size();
            while (i < size) {
                Object obj = list.get(i);
                i++;
                ArchiveEntry e = (ArchiveEntry) obj;
                if (e != null && !e.directory) {
                    String normalized = normalizeEntryPath(e.path);
                    if (!normalized.isEmpty()) {
                        entryMap.put(normalized, e);
                    }
                }
            }
        }
        // Selected folders expand to every entry below them
        Set<String> resolvedPaths = new LinkedHashSet<>();
        // Selected files map directly; a selected folder expands by prefix with a trailing slash,
        // so 'docs' takes 'docs/a.txt' and 'docs/sub/b.txt' but not 'docs2/c.txt'.
        for (String selected : selectedPaths) {
            String path = normalizeEntryPath(selected);
            if (path.isEmpty()) {
                continue;
            }
            if (entryMap.containsKey(path)) {
                resolvedPaths.add(path);
                continue;
            }
            String prefix = path.endsWith("/") ? path : path + "/";
            for (String key : entryMap.keySet()) {
                if (key.startsWith(prefix)) {
                    resolvedPaths.add(key);
                }
            }
        }
        // Nothing resolved, for example only empty folders selected: a toast and no extraction.
        if (resolvedPaths.isEmpty()) {
            Toaster.show(0, this, "未选中文件，请勾选具体文件后重试");
            return;
        }
        boolean hasEncryptTarget = false;

        // One encrypted file in the resolved set is enough to need a password.
        Iterator<String> encryptIter = resolvedPaths.iterator();
        while (encryptIter.hasNext()) {
            ArchiveEntry entry = entryMap.get(encryptIter.next());
            if (entry != null && entry.encrypted) {
                hasEncryptTarget = true;
                break;
            }
        }

        // Snapshots are taken so the retry uses the selection as it is now.
        Set<String> selectionSnapshot = new LinkedHashSet(selectedPaths);
        List<ArchiveEntry> entriesSnapshot = allEntries == null ? null : new ArrayList(allEntries);
        Runnable retryAction = new BackgroundTask2(this, selectionSnapshot, entriesSnapshot, 8);
        // Without a password the retry is recorded and the prompt shown; the scope depends on
        // nesting.
        if (hasEncryptTarget && TextUtils.isEmpty(session.password)) {
            String token = this.hasMultipleTasks() ? "child_archive" : "current_archive";
            this.setRetryPending(token, session, null, null, retryAction);
            this.handlePasswordError("PASSWORD_REQUIRED");
            return;
        }

        long totalBytes = 0L;
        // Sizes are summed with a saturating guard, skipping unknown ones.
        Iterator<String> sizeIter = resolvedPaths.iterator();
        while (sizeIter.hasNext()) {
            ArchiveEntry targetEntry = entryMap.get(sizeIter.next());
            long entryBytes = targetEntry == null ? 0L : Math.max(0L, targetEntry.size);
            if (entryBytes > 0L) {
                if (Long.MAX_VALUE - totalBytes < entryBytes) {
                    totalBytes = Long.MAX_VALUE;
                    break;
                }
                totalBytes += entryBytes;
            }
        }

        long requiredBytes = totalBytes;
        // The resolved paths and map go to SafFileLoader, which the callback runs after the space
        // check.
        SafFileLoader fileExtractor = new SafFileLoader(this, (java.io.Serializable) resolvedPaths, entryMap);
        this.warnMissingDirectory(false);
        this.ensureFreeSpace(new ChildArchiveCallback(this, session, fileExtractor, requiredBytes, 1), requiredBytes);
    }

    public final void dispatchEntries(ArrayList<ArchiveEntry2> entries, Uri rootTreeUri, String rootPath, DocumentFile rootDocument, String inputPath) {
        ArrayList<ArchiveEntry2> list = entries;

        // Folders open at their own location, with a path hint derived from inputPath when the
        // entry has none; files open their parent folder, defaulting to the root document and to
        // inputPath.
        for (ArchiveEntry2 e : list) {
            if (e == null) continue;
            DocumentFile document = e.document;
            if (e.directory) {
                String pathHint = e.pathHint;
                if ((pathHint == null || pathHint.trim().isEmpty()) && inputPath != null && !inputPath.trim().isEmpty()) {
                    pathHint = Preconditions.relativePath(document, inputPath);
                }
                FileOps.openDocumentFolder(this, rootTreeUri, rootPath, document, pathHint);
            } else {
                DocumentFile inputDocument = e.parent;
                if (inputDocument == null) {
                    inputDocument = rootDocument;
                }
                String inputPathValue = e.parentPath();
                inputPathValue = inputPathValue == null || inputPathValue.trim().isEmpty() ? inputPath : inputPathValue;
                FileOps.openDocumentFolder(this, rootTreeUri, rootPath, inputDocument, inputPathValue);
            }
        }
    }

    public final void updateEmptyState(LinearLayout emptyView, RecyclerView listView, @Nullable ImageView refreshBtn) {
        // Vault state 1 shows loading and 4 an unreadable warning; otherwise the password count,
        // read under the vault lock, picks the empty text or the list.
        int vaultState = this.archiveReader.vaultState;
        if (refreshBtn != null) {
            // The add button is usable only when the vault is ready.
            boolean ready = this.archiveReader.isVaultReady();
            refreshBtn.setEnabled(ready);
            refreshBtn.setAlpha(ready ? 1.0f : 0.45f);
        }
        if (vaultState == 1) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            setFirstTwoTexts(emptyView, "密码库加载中", "正在读取已保存密码");
        } else if (vaultState == 4) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            setFirstTwoTexts(emptyView, "密码库暂时无法读取", "为避免覆盖旧数据，请重启后再试");
        } else {
            PasswordVault vault = this.archiveReader;
            int count;
            synchronized (vault.vaultLock) {
                count = vault.passwords.size();
            }
            if (count == 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                setFirstTwoTexts(emptyView, "暂无保存的密码", "点击右上角 + 添加常用密码");
            } else {
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Nullable
    public final PreviewState findSessionByName(@Nullable EntryHolder record) {
        // Searches the newest level first by sessionId; no match, or no id, gives the top level.
        if (record != null && !TextUtils.isEmpty(record.sessionId)) {
            // Newest sessions first
            Iterator<PreviewState> iterator = historyStack.descendingIterator();
            while (iterator.hasNext()) {
                PreviewState session = iterator.next();
                if (session == null) continue;
                if (TextUtils.equals(record.sessionId, session.sessionId)) {
                    return session;
                }
            }
        }
        return this.getTopSession();
    }

    public final void loadLocalFile(File entry, EditText pathInput, TextView summary, TextView totalText,
                              TextView countText, TextView sizeText, TextView emptyText,
                              EditText passwordInput, RecyclerView listView, View loading, TextView selectionText,
                              FilePickerAdapter adapter, HashSet<String> selectedPaths, String filterQuery,
                              ArchiveSession actionController, boolean[] selectionMode, TextView[] actionLabels) {
        // A null entry or adapter does nothing.
        if (entry == null || adapter == null) return;
        pathInput.setText(entry.getAbsolutePath());
        pathInput.setSelection(pathInput.getText().length());
        updateSelectionLabels(entry, summary, countText, sizeText, adapter, selectedPaths);
        // The list is emptied, the path shown and the controls locked before the controller lists
        // the folder asynchronously.
        adapter.setAllFiles(Collections.emptyList());
        adapter.setRecentFiles(Collections.emptyList());
        adapter.setQuery("");
        updateControlsState(true, selectionMode, loading, selectionText, listView, pathInput, passwordInput, emptyText, totalText, countText, sizeText, actionLabels);
        actionController.execute(new PathSource(entry), new PickerLoadCallback(this, adapter, filterQuery, entry, selectionMode, loading, selectionText, listView, pathInput, passwordInput, emptyText, totalText, countText, sizeText, actionLabels, summary, selectedPaths));
    }

    public final void releaseTask(CancellableOperation session) {
        // Only clears archiveSession when it is this operation; a later operation is kept.
        if (session == null) return;
        if (this.archiveSession == session) {
            this.archiveSession = null;
        }
        // The current thread is released from the operation.
        session.clearRunningThread(Thread.currentThread());
        // A cancelled operation runs its cleanups, such as the scheduled deletes, and posts a
        // toast.
        if (session.isCancelled()) {
            session.runCleanups();
            this.runOnUiThread(new ToastTask(this, 5));
        }
    }

    public final void loadArchiveEntry(DocumentFile entry, String pathText, boolean archive, DocumentFile archiveHint,
                                 String archivePath, Uri childTreeUri, EditText pathInput, TextView summary,
                                 TextView totalText, TextView countText, TextView sizeText, TextView emptyText,
                                 EditText passwordInput, RecyclerView listView, View loading, TextView selectionText,
                                 FilePickerAdapter adapter, HashSet<String> selectedPaths, String filterQuery,
                                 boolean registerChildSession, ArchiveSession actionController, boolean[] selectionMode,
                                 TextView[] actionLabels, Runnable onAbort) {
        // Tree-picker counterpart of loadLocalFile; a missing entry or adapter runs onAbort
        // instead.
        if (entry != null && adapter != null) {
            pathInput.setText(pathText);
            pathInput.setSelection(pathInput.getText().length());
            adapter.setAllFiles(Collections.emptyList());
            adapter.setRecentFiles(Collections.emptyList());
            adapter.setQuery("");
            updateDocumentSelection(entry, pathText, summary, countText, sizeText, adapter, selectedPaths, registerChildSession);
            updateControlsState(true, selectionMode, loading, selectionText, listView, pathInput, passwordInput, emptyText, totalText, countText, sizeText, actionLabels);
            actionController.execute(new ExtractCallbacks(this, entry), new ExtractDoneCallback(this, onAbort, adapter, filterQuery, archiveHint, archivePath, childTreeUri, pathText, selectionMode, loading, selectionText, listView, pathInput, passwordInput, emptyText, totalText, countText, sizeText, actionLabels, archive, entry, summary, selectedPaths, registerChildSession));
        } else if (onAbort != null) {
            onAbort.run();
        }
    }

    public final void replyArchiveMatch(FilePickerAdapter adapter, DocumentFile archiveFile, @Nullable String inputPath, @Nullable Uri childTreeUri, @Nullable String currentArchivePath, @Nullable String renameValue) {
        if (adapter == null) {
            return;
        }
        try {
            // Recent files only without a search and when the input path equals the current
            // archive path after normalization.
            boolean duplicate = false;
            if (renameValue == null || renameValue.trim().isEmpty()) {
                String inputKey = Preconditions.normalizePath(inputPath);
                String currentKey = Preconditions.normalizePath(currentArchivePath);
                if (inputKey != null && inputKey.equals(currentKey)) {
                    duplicate = true;
                }
            }
            if (duplicate) {
                adapter.setRecentFiles(FileOps.listRecentDocuments(this, archiveFile, inputPath, childTreeUri));
            } else {
                adapter.setRecentFiles(Collections.emptyList());
            }
        } catch (Exception e) {
            adapter.setRecentFiles(Collections.emptyList());
        }
    }

    public final String getRootPath() {
        String rootPath = this.archiveEntry != null ? this.archiveEntry.prefs.getString("root_display_path", null) : null;
        Uri rootUri = this.archiveEntry != null ? this.archiveEntry.getRootTreeUri() : null;
        // Placeholder paths such as /downloads are not shown; derive the path from the tree URI instead
        if (rootPath == null || rootPath.trim().isEmpty() || "/downloads".equalsIgnoreCase(rootPath.trim()) || "/download".equalsIgnoreCase(rootPath.trim())) {
            return Preconditions.displayPath(rootUri);
        }
        return rootPath;
    }

    public final void cachePasswordChecked(String archivePath, String password) {
        // Caches only when the last listing verified the password; otherwise logs and returns.
        if (!Boolean.TRUE.equals(PrivateZipManager.fingerprintVerified.get())) {
            Log.w("MainActivity", "archive password cache skip unverified fingerprint=" + truncateForLog(archivePath) + " password=" + describeSecretDigest(password));
            return;
        }
        storeArchivePassword(archivePath, password);
    }

    public final Uri getRootUri() {
        return this.archiveEntry != null ? this.archiveEntry.getRootTreeUri() : null;
    }

    public final void storeArchivePassword(final String archivePath, final String password) {
        // Empty keys or passwords are not stored; the cache can be turned off by preference
        // (default on), and the write runs on the vault's executor.
        if (archiveReader != null && !TextUtils.isEmpty(archivePath) && !TextUtils.isEmpty(password)) {
            final PasswordVault store = archiveReader;
            if (store.prefs.getBoolean("archive_password_cache_enabled", true)) {
                if (archivePath != null && !archivePath.isEmpty() && password != null && !password.isEmpty()) {
                    store.loadExecutor.execute(new BackgroundTask2(store, archivePath, password, 18));
                }
            }
        }
    }

    public final PreviewState getTopSession() {
        // The top preview level, or null when none.
        return this.historyStack.peekLast();
    }

    // Password priority: candidate, input field, memory, per-archive cache, default
    public final ApkInfo2 resolvePassword(String fingerprint, String candidate, String fileName) {
        // All sources are read before choosing, and the first non-empty wins: with an empty field
        // and a remembered password, 'memory' is returned even if the vault holds one for this
        // fingerprint.
        String archiveCached = "";
        if (this.archiveReader != null && fingerprint != null && !fingerprint.isEmpty()) {
            String stored = this.archiveReader.getArchivedPassword(fingerprint);
            if (!TextUtils.isEmpty(stored)) {
                archiveCached = stored;
            }
        }
        String inputPassword = this.passwordInput != null && this.passwordInput.getText() != null ? this.passwordInput.getText().toString() : "";
        String mem = TextUtils.isEmpty(cachedPassword) ? "" : cachedPassword;
        String defaultPassword = "";
        if (this.archiveReader != null) {
            Account account = this.archiveReader.getDefaultPassword();
            if (account != null && !TextUtils.isEmpty(account.password)) {
                defaultPassword = account.password;
            }
        }
        if (fileName != null && fileName.toLowerCase(Locale.ROOT).endsWith(".mxa")) {
            if (!TextUtils.isEmpty(candidate)) {
                return new ApkInfo2(candidate, "candidate", 1);
            }
            if (!TextUtils.isEmpty(inputPassword)) {
                return new ApkInfo2(inputPassword, "input", 1);
            }
            if (!TextUtils.isEmpty(mem)) {
                return new ApkInfo2(mem, "memory", 1);
            }
            if (!TextUtils.isEmpty(archiveCached)) {
                return new ApkInfo2(archiveCached, "archive_cache", 1);
            }
            if (!TextUtils.isEmpty(defaultPassword)) {
                return new ApkInfo2(defaultPassword, "default", 1);
            }
            // Every source empty gives '' with source 'empty'.
            return new ApkInfo2("", "empty", 1);
        }
        if (!TextUtils.isEmpty(candidate)) {
            return new ApkInfo2(candidate, "candidate", 1);
        }
        if (!TextUtils.isEmpty(inputPassword)) {
            return new ApkInfo2(inputPassword, "input", 1);
        }
        if (!TextUtils.isEmpty(mem)) {
            return new ApkInfo2(mem, "memory", 1);
        }
        if (!TextUtils.isEmpty(archiveCached)) {
            return new ApkInfo2(archiveCached, "archive_cache", 1);
        }
        if (!TextUtils.isEmpty(defaultPassword)) {
            return new ApkInfo2(defaultPassword, "default", 1);
        }
        return new ApkInfo2("", "empty", 1);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown unchanged;
        // the RuntimeException return type lets callers write 'throw sneakyThrow(t)'.
        throw (T) thrown;
    }
}
