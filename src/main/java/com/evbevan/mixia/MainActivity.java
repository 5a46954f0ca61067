package com.evbevan.mixia;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;
import unnamed.CancellableOperation;
import unnamed.PasswordVault;
import unnamed.DocumentUtils;
import unnamed.ExtractResult;
import unnamed.ActivityCallbacks;
import unnamed.ArchiveServiceConnector;
import unnamed.DefaultResultHandler;
import unnamed.StringUtils2;
import unnamed.StorageSettings;
import unnamed.GeneralDialog;
import unnamed.RunnableClickListener;
import unnamed.TaskBuilder;
import unnamed.ApkInfo2;
import unnamed.RunnableEditorActionListener;
import unnamed.ListState;
import unnamed.PreviewSession;
import unnamed.FeedbackSubmitter;
import unnamed.DocumentNode;
import unnamed.ArchiveOpenResultHandler;
import unnamed.OpenTargetHelper;
import unnamed.PasswordListAdapter;
import unnamed.ResultContract;
import unnamed.ArchiveVolumeUtils;
import unnamed.ResultLauncher;
import unnamed.PreviewState;
import unnamed.SplitArchiveInfo;
import unnamed.EntryHolder;
import unnamed.ArchiveEntry;

public class MainActivity extends AppCompatActivity implements ActivityCallbacks {

    public static String cachedPassword;

    // ========== UI 组件 ==========
    public MaterialButton actionButton;
    public MaterialButton decompressButton;
    public ImageView btnGoUpAll;
    public ImageView btnFileCurrent;
    public OpenTargetHelper archiveWorkflow;
    public CancellableOperation pendingOperation;
    public PasswordVault storageEngine;
    public FeedbackSubmitter errorHandler;
    public StorageSettings cancellationManager;
    public Intent pendingIntent;
    public ArchiveServiceConnector archiveOperationCoordinator;
    public GeneralDialog taskTracker;
    public StorageSettings storageHelper;
    public Dialog inlineBusyDialog;
    public PasswordListAdapter fileAdapter;
    public TextInputEditText inputPassword;
    public SharedPreferences prefs;

    // ========== 状态 ==========
    public boolean isRequestingPermission = false;
    public boolean finalSkipPermissionCheck = false;
    public Uri pendingUri = null;
    public GeneralDialog calculateDialog = null;
    public int archiveDetails = 1;
    public int stepIndex = 0;
    public File openImmediately = null;
    public Uri outputUri = null;
    public File outputFile = null;
    public ExtractResult lastPickResult = null;
    public SplitArchiveInfo articleAdapter = null;
    public boolean openInTextPreview = false;
    public String isExternallyOwned = null;
    public File fontSizeForPreviewList = null;
    public String selectedName = null;
    public Uri transferContext = null;
    public String currentPasswordInput = null;
    public boolean suppressResumeRefresh = false;
    public EntryHolder entryHolder = null;
    public final AtomicLong fileTime = new AtomicLong();
    public final ArrayDeque historyStack = new ArrayDeque<>();
    public GeneralDialog actionInProgressHelper = null;
    public boolean usageChartView = false;
    public int assetName = 0;
    public String indexImagePath = null;
    public String sortTypeSchemeItem = null;
    public boolean fileDeleted = false;
    public int jumpHistory = 1;
    public String lastFab = null;
    public ArrayList selectedFiles = new ArrayList<>();
    public boolean pendingDeletionWarningSeen = false;
    public boolean deletionWarningSeen = false;
    public boolean showAd = false;
    public final ResultLauncher mgrLauncher;
    public final ResultLauncher pickDirLauncher;
    public final ResultLauncher folderLauncher;
    public ArrayList currentFileList;
    public int lastDesktopPage;

    static {
        // Split-volume name patterns (.zip.001, .z01, .partN.rar, .r01, .7z.001)
        Pattern.compile("^(.+\\.zip)\\.(\\d{3})$", Pattern.CASE_INSENSITIVE);
        Pattern.compile("^(.+)\\.z(\\d{2})$", Pattern.CASE_INSENSITIVE);
        Pattern.compile("^(.+)\\.part(\\d+)\\.rar$", Pattern.CASE_INSENSITIVE);
        Pattern.compile("^(.+)\\.r(\\d{2})$", Pattern.CASE_INSENSITIVE);
        Pattern.compile("^(.+\\.7z)\\.(\\d{3})$", Pattern.CASE_INSENSITIVE);
        cachedPassword = "";
    }

    public MainActivity() {
        ResultContract contract = new ResultContract(1);
        mgrLauncher = q(new DefaultResultHandler(2), contract);
        ResultContract pickContract = new ResultContract(2);
        pickDirLauncher = q(new ArchiveOpenResultHandler(this, 1), pickContract);
        ResultContract folderContract = new ResultContract(2);
        folderLauncher = q(new ArchiveOpenResultHandler(this, 2), folderContract);
        currentFileList = new ArrayList<>();
        lastDesktopPage = 0;
    }

    public static TaskBuilder applyPickResult(TaskBuilder op, ExtractResult result) {
        // A null or failed result leaves op as it was. Otherwise the URI string goes into mimeType
        // and the display name into sortOrder.
        if (result == null || !result.isSuccess())
            return op;
        Uri uri = (Uri) result.uri;
        op.mimeType = uri == null ? null : uri.toString();
        op.sortOrder = (String) result.displayName;
        return op;
    }

    public static long availableStorageBytes() {
        try {
            // This falls back to usable space on the data directory, and to 0 when both lookups
            // throw.
            return new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath()).getAvailableBytes();
        } catch (Exception e) {
            try {
                return Environment.getDataDirectory().getUsableSpace();
            } catch (Exception ignored) {
                return 0;
            }
        }
    }

    public static void bindToCurrentThread(CancellableOperation control) {
        // A null control is ignored.
        if (control != null) {
            control.runningThread = Thread.currentThread();
        }
    }

    public static long calculateDocumentSize(DocumentNode node, CancellableOperation control) {
        // Cancellation is checked before the null test, so control must be non-null even when node
        // is null.
        control.throwIfCancelled();
        long total = 0;
        if (node == null || !node.exists()) {
            return 0;
        }
        if (node.isFile()) {
            return Math.max(0, node.length());
        }
        // Children come from DocumentUtils.listChildren, and each child is checked for
        // cancellation before it is descended.
        for (DocumentNode child : DocumentUtils.listChildren(node, "calculate document size")) {
            control.throwIfCancelled();
            total = saturatingAdd(total, calculateDocumentSize(child, control));
            // Once the total has saturated, no further child can change it, so the walk stops
            // early.
            if (total == Long.MAX_VALUE) {
                return total;
            }
        }
        return total;
    }

    public static String resolveOutputDirMessage(ExtractResult pickResult) {
        final String message = (String) pickResult.message;
        return message != null && !message.trim().isEmpty() ? message : "\u65e0\u6cd5\u627e\u5230\u53ef\u5199\u5165\u7684\u8f93\u51fa\u76ee\u5f55";
    }

    public static String lastPathSegment(String path) {
        if (path == null) return "";
        String normalized = path.endsWith("/") ? StringUtils2.trimTail(1, 0, path) : path;
        int idx = normalized.lastIndexOf('/');
        // One trailing slash is dropped first, so "a/b/" gives "b". A path with no '/' is returned
        // whole.
        return idx >= 0 && idx < normalized.length() - 1
                ? normalized.substring(idx + 1)
                : normalized;
    }

    public static long calculateFileSize(File target, CancellableOperation control) {
        control.throwIfCancelled();
        if (target == null || !target.exists()) {
            return 0;
        }
        if (target.isFile()) {
            return Math.max(0, target.length());
        }
        long total = 0;
        // listFiles returns null for unreadable directories or I/O errors; such a directory counts
        // as 0 bytes.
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

    public static void setupSubmitListeners(EditText input, TextView sendStart, Runnable onSendRequested) {
        if (sendStart != null) {
            sendStart.setOnClickListener(new RunnableClickListener(onSendRequested, 0));
        }
        if (input != null) {
            input.setOnEditorActionListener(new RunnableEditorActionListener(onSendRequested, 0));
        }
    }

    /** Parent of the given path inside external storage, or null at the storage root or outside it. */
    public static File resolveStorageParent(File currentPath) {
        if (currentPath == null) return null;
        File child;
        try {
            // The canonical form resolves symlinks and "..". The absolute path is used only if
            // resolution throws.
            child = currentPath.getCanonicalFile();
        } catch (Exception e) {
            child = currentPath.getAbsoluteFile();
        }
        File root = externalStorageRoot();
        if (!isInsideExternalStorage(child)) return null;
        try {
            // The storage root itself has no parent inside storage, so it yields null.
            if (child.getCanonicalPath().equals(root.getCanonicalPath())) return null;
        } catch (Exception e) {
            if (child.getAbsolutePath().equals(root.getAbsolutePath())) return null;
        }
        File parent = child.getParentFile();
        // The parent is checked again so the walk never climbs above the storage root.
        if (parent == null || !isInsideExternalStorage(parent)) return null;
        try {
            return parent.getCanonicalFile();
        } catch (Exception e) {
            return parent.getAbsoluteFile();
        }
    }

    public static long saturatingAdd(long left, long right) {
        // A zero or negative right is ignored, so a bogus negative length never lowers a running
        // total.
        if (right <= 0) return left;
        // Headroom is checked before adding, so left = Long.MAX_VALUE - 5 and right = 10 gives
        // Long.MAX_VALUE instead of wrapping negative.
        if (Long.MAX_VALUE - left < right) return Long.MAX_VALUE;
        return left + right;
    }

    public static File externalStorageRoot() {
        return android.os.Environment.getExternalStorageDirectory().getAbsoluteFile();
    }

    public static String sanitizeArchiveName(String value) {
        // Characters not allowed in file names become '_', then leading and trailing dots and
        // whitespace are stripped. For example, " ..a/b.. " becomes "a_b". An empty result gets a
        // timestamped name, so the return value is never empty.
        final String sanitized = value.replaceAll("[\\\\/:*?\"<>|]", "_").trim().replaceAll("^[.\\s]+|[.\\s]+$", "");
        if (sanitized.isEmpty()) {
            return "Archive_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        }
        return sanitized;
    }

    /** Sets the first two TextView children of the layout to the given texts. */
    public static void bindTitleAndSubtitle(LinearLayout layout, String title, String subtitle) {
        int textIndex = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof TextView) {
                // Only direct children are scanned. Any TextViews after the second are left
                // untouched.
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
        if (file == null || !file.exists())
            return null;
        try (final RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            final long length = raf.length();
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The length goes in first as 8 big-endian bytes, so two files whose sampled chunks
            // match but whose sizes differ still get different fingerprints.
            for (int i = 7; i >= 0; i--) {
                digest.update((byte) (length >>> (i * 8)));
            }
            digestChunk(raf, digest, 0);
            // Files of 64 KiB or less are hashed whole by the head chunk. Larger ones also get a
            // middle and a tail chunk. For length 200000 these start at 67232 and 134464. For
            // length 100000 they start at 17232 and 34464 and overlap the head.
            if (length > 65536) {
                digestChunk(raf, digest, Math.max(0, length / 2 - 32768));
                digestChunk(raf, digest, Math.max(0, length - 65536));
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            // On any read or digest failure this returns path, length and modification time joined
            // by ':' rather than a hex digest. Two calls on one file can therefore differ in
            // format if only one of them fails.
            return file.getAbsolutePath() + ":" + file.length() + ":" + file.lastModified();
        }
    }

    public static String parentPath(String path) {
        String trimmed = path.endsWith("/") ? StringUtils2.trimTail(1, 0, path) : path;
        int idx = trimmed.lastIndexOf('/');
        if (idx < 0) return "";
        // The result keeps its trailing slash, so "a/b/c" gives "a/b/". A path without any '/'
        // gives "".
        return trimmed.substring(0, idx + 1);
    }

    public static String truncateForLog(String value) {
        if (TextUtils.isEmpty(value)) {
            return "null";
        }
        // Null and empty both log as "null". Longer values are cut to their first 12 characters.
        return value.length() > 12 ? value.substring(0, 12) : value;
    }

    public static void setEnabledWithAlpha(TextView view, boolean enabled) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1f : 0.4f);
    }

    public static String computeDigestKey(String value, String entryPath, String archiveIdentity) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update((value == null ? "" : value).getBytes(StandardCharsets.UTF_8));
            // Zero-byte separators keep the field boundaries, so ("ab", "c") and ("a", "bc") hash
            // differently. The fallback below joins the same fields with '|' in plain text
            // instead.
            digest.update((byte) 0);
            digest.update(normalizeEntryPath(entryPath).getBytes(StandardCharsets.UTF_8));
            digest.update((byte) 0);
            digest.update((archiveIdentity == null ? "" : archiveIdentity).getBytes(StandardCharsets.UTF_8));
            return toHex(digest.digest());
        } catch (Exception e) {
            return (value == null ? "" : value) + "|" + normalizeEntryPath(entryPath) + "|" + (archiveIdentity == null ? "" : archiveIdentity);
        }
    }

    public static void updateControlsState(boolean isBusy, final boolean[] laServoEnable,
                                             final View btnsound, final TextView progressLabel, final RecyclerView recyclerExtract,
                                             final EditText inputDestinationPath, final EditText resetPoint, final TextView applyRename, final TextView resetScreen,
                                             final TextView btnSort, final TextView btnIn, final TextView[] extraButtons) {
        if (laServoEnable != null && laServoEnable.length > 0) {
            // The first array element is set to the busy flag so the caller's shared state follows
            // it.
            laServoEnable[0] = isBusy;
        }
        if (btnsound != null) {
            btnsound.setVisibility(isBusy ? View.VISIBLE : View.GONE);
        }
        // The label is only hidden when busy and is never shown again here.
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

    public static String loadingPreviewMessage(int index, int total, String fileName) {
        if (fileName == null) fileName = "";
        return total > 1
                ? "\u6b63\u5728\u52a0\u8f7d\u9884\u89c8\u6587\u4ef6 (" + (index + 1) + "/" + total + "): " + fileName
                : "\u6b63\u5728\u52a0\u8f7d\u9884\u89c8\u6587\u4ef6: " + fileName;
    }

    /** Like updateControlsState, but the list, the second input and the last button stay usable while busy. */
    public static void updateControlsStateKeepingList(boolean isBusy, final boolean[] laServoEnable,
                                             final View btnsound, final TextView progressLabel, final RecyclerView recyclerExtract,
                                             final EditText inputDestinationPath, final EditText resetPoint, final TextView applyRename, final TextView resetScreen,
                                             final TextView btnSort, final TextView btnIn, final TextView alwaysEnabled, final TextView[] extraButtons) {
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

    public static String describeSecretDigest(String passwordInput) {
        if (passwordInput == null)
            passwordInput = "";
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            final String sha256 = toHex(digest.digest(passwordInput.getBytes(StandardCharsets.UTF_8)));
            // Only the length and the first 12 hex digits of the SHA-256 are returned, never the
            // input text itself.
            return "len=" + passwordInput.length() + " sha256=" + (sha256.length() > 12 ? sha256.substring(0, 12) : sha256);
        } catch (Exception e) {
            return "len=" + passwordInput.length() + " sha256=unavailable";
        }
    }

    public static boolean needsStorageAccess() {
        // On Android 11 and later, access is needed until all-files access is granted. On Android
        // 10 it is needed only without legacy storage. Below 10 it is never needed.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R
                ? !android.os.Environment.isExternalStorageManager()
                : android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.Q
                && !android.os.Environment.isExternalStorageLegacy();
    }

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

    public static String toHex(byte[] bytes) {
        if (bytes == null || bytes.length == 0)
            return "";
        final StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Character.forDigit gives lowercase hex digits, two per byte.
            sb.append(Character.forDigit((b >> 4) & 0xF, 16));
            sb.append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }

    public static void deleteExtractionTarget(PreviewState target) {
        if (target == null) {
            return;
        }
        // The session is closed before anything is deleted, so its open handles are released
        // first.
        Closeable closeable = target.session;
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
        File dir = target.outputDir;
        if (dir == null) {
            PreviewSession session = target.session;
            if (session != null)
                dir = session.getOutputDir();
        }
        // The source file is a deletion candidate only when the target owns it and no output
        // directory was found.
        if (dir == null && target.ownsSource) {
            dir = target.sourceFile;
        }
        if (dir != null && dir.exists()) {
            if (dir.isDirectory()) {
                deleteRecursively(dir);
            } else {
                dir.delete();
            }
        }
    }

    public static boolean hasSplitSibling(DocumentNode dir, String firstName, int volType) {
        if (dir == null || firstName == null) return false;
        for (DocumentNode child : DocumentUtils.listChildren(dir, "scan SAF split siblings")) {
            if (child != null && child.isFile()
                    && child.getName() != null
                    && ArchiveVolumeUtils.isVolumeOf(volType, child.getName(), firstName)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBrowsableDirectory(DocumentNode docFile) {
        if (docFile == null || !docFile.exists() || !docFile.isDirectory()) {
            return false;
        }
        DocumentNode[] children;
        try {
            children = docFile.listFiles();
            if (children == null) {
                children = new DocumentNode[0];
            }
        } catch (Exception e) {
            DocumentUtils.logDocumentFailure("probe browsable document directory", docFile.getUri(), e);
            children = null;
        }
        // An empty directory still counts as browsable. Only an exception while listing makes this
        // false.
        return children != null;
    }

    public static boolean isCancelled(CancellableOperation control) {
        return control != null && control.isCancelled();
    }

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

    public static boolean isInsideExternalStorage(File path) {
        if (path == null) return false;
        try {
            String rootPath = externalStorageRoot().getCanonicalPath();
            String target = path.getCanonicalPath();
            // The separator is appended so that a sibling such as "/a/bc" is not taken as inside a
            // root "/a/b".
            return target.equals(rootPath) || target.startsWith(rootPath + File.separator);
        } catch (Exception e) {
            String rootPath = externalStorageRoot().getAbsolutePath();
            String target = path.getAbsolutePath();
            return target.equals(rootPath) || target.startsWith(rootPath + File.separator);
        }
    }

    public static File createUniqueOutputDir(File baseDir, String baseName) {
        if (baseDir == null) return null;
        String safeBase = baseName != null ? baseName : "\u89e3\u538b";
        safeBase = sanitizeArchiveName(safeBase);
        if (safeBase.isEmpty()) safeBase = "\u89e3\u538b";
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // Up to 20 names share one second-resolution stamp, with suffixes "" and then _1 to _19.
        // Null is returned when none can be used.
        for (int i = 0; i < 20; i++) {
            String suffix = i == 0 ? "" : "_" + i;
            File candidate = new File(baseDir, safeBase + "_" + stamp + suffix);
            if (candidate.exists()) {
                // An existing directory that is writable is reused as is, not replaced by a fresh
                // one.
                if (candidate.isDirectory() && StorageSettings.canWriteDirectory(candidate)) return candidate;
                continue;
            }
            if (candidate.mkdirs() && StorageSettings.canWriteDirectory(candidate)) return candidate;
        }
        return null;
    }

    public static void logPasswordStage(String stage, String archiveUri, String key, ApkInfo2 apkInfo) {
        // The log line carries only a 12-character prefix of the key and a digest description of
        // the password.
        Log.w("MainActivity", "archive password stage=" + stage
                + " archive=" + (archiveUri == null ? "null" : archiveUri)
                + " fingerprint=" + truncateForLog(key)
                + " source=" + apkInfo.source
                + " candidateProvided=false"
                + " password=" + describeSecretDigest(apkInfo.password));
    }

    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children are removed before their directory, because a non-empty directory
                    // cannot be deleted. Failed deletions are not reported.
                    deleteRecursively(child);
                }
            }
        }
        file.delete();
    }

    /** Maps step/total onto the 20..89 progress range. */
    public static int progressForStep(int step, int total) {
        int safeTotal = Math.max(1, total);
        int safeStep = Math.max(0, Math.min(safeTotal, step));
        int startProgress = 20;
        int endProgress = 89;
        int range = endProgress - startProgress;
        // The long cast keeps step * range from overflowing. A total of zero or less is treated as
        // 1, and step is clamped to 0..total. For step 3 of 10: 20 + 3 * 69 / 10 = 40. The value
        // 89 is reached only when step equals total.
        return Math.max(startProgress, Math.min(endProgress, startProgress + (int) ((long) safeStep * Math.max(0, range) / safeTotal)));
    }

    /** Maps a 0..100 progress value onto the startProgress..endProgress range. */
    public static int scaleProgress(int localProgress, int startProgress, int endProgress) {
        int clamped = Math.max(0, Math.min(100, localProgress));
        int start = startProgress;
        int end = endProgress;
        // For 50 scaled onto 20..89: 20 + 50 * 69 / 100 = 54. If end is below start, the range is
        // 0 and start is returned.
        return Math.max(start, Math.min(end, start + (int) ((long) clamped * Math.max(0, end - start) / 100)));
    }

    public static void ensureDirectoryEntry(ListState entry, String dirPath) {
        // Directory keys always end in '/', so "a/b" and "a/b/" map to the same key.
        String normalized = !dirPath.endsWith("/") ? dirPath.concat("/") : dirPath;

        // The entry is registered under its parent path. parentPath("a/b/") is "a/", and a
        // top-level "a/" goes under "".
        addTreeEntry(entry, parentPath(normalized), new ArchiveEntry(normalized, true, 0L, false));

        HashMap directories = entry.directoryChildren;
        if (!directories.containsKey(normalized)) {
            directories.put(normalized, new LinkedHashMap<>());
        }
    }

    public static String normalizeEntryPath(String path) {
        if (path == null) return "";
        String normalized = path.replace('\\', '/');
        // Backslashes are turned into '/' and all leading slashes are dropped, so "\\a\\b" and
        // "/a/b" both become "a/b".
        while (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }
        if (normalized.endsWith("/") && normalized.length() == 1) return "";
        return normalized;
    }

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

    public static Uri parseUriOrNull(String value) {
        // Null, empty or whitespace-only values give null, and so does a parse that throws.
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
        if (digest == null) {
            return;
        }
        final long length = raf.length();
        // An offset at or past the end adds nothing. Reads stop early at end of file, so a chunk
        // may be shorter than 64 KiB.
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
}
