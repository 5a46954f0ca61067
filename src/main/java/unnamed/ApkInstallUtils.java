/*
 * Static helpers whose main job is installing APKs and split packages. uriToLocalFile and
 * resolveArchiveSource turn a picked URI into a local file. startInstall either hands a plain APK
 * to the system installer intent or starts a background thread; installSplitBundle then unpacks
 * the archive into a fresh per-install cache directory, checks that all APKs share one package
 * name, and streams them into a PackageInstaller session. handleInstallResult later receives that
 * session's broadcast, copies OBB files and deletes the cache directory. Progress goes to the main
 * thread in fixed bands: 2 for cache setup, 3 to 55 for unpacking, 58 and 62 for validation, 64 to
 * 98 for writing and 99 for commit. The rest is unrelated shared code: baseline profile writing,
 * L* colour math, constraint chain rows, theme and dialog helpers, okio wrappers and reflection.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ColorStateListDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.system.ErrnoException;
import android.system.Os;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evbevan.mixia.R;
import com.evbevan.mixia.core.PackageInstallResultReceiver;
import com.evbevan.mixia.service.ArchiveService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;
import java.util.logging.Logger;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Abstract only because of the instance methods at the end; every other member is static and is
 * used without an instance.
 */
public abstract class ApkInstallUtils {
    public static ExternalSink sharedCache;
    public static boolean sessionActive;
    /**
     * pendingFile and pendingFlag are volatile because startPackageInstallThread clears them on
     * the caller's thread just before another thread starts, so other threads must see the cleared
     * values.
     */
    public static volatile File pendingFile;
    public static volatile boolean pendingFlag;

    /** CAT16 chromatic adaptation matrix (XYZ to cone responses). */
    public static final float[][] cat02Matrix = {
            {0.401288f, 0.650173f, -0.051461f},
            {-0.250268f, 1.204414f, 0.045854f},
            {-0.002079f, 0.048952f, 0.953127f}
    };
    /** Inverse of {@link #cat02Matrix}. */
    public static final float[][] cat02InverseMatrix = {
            {1.8620678f, -1.0112547f, 0.14918678f},
            {0.38752654f, 0.62144744f, -0.00897398f},
            {-0.0158415f, -0.03412294f, 1.0499644f}
    };

    /** XYZ D65 white point. */
    public static final float[] d65WhitePoint = {95.047f, 100.0f, 108.883f};

    /** Linear sRGB to XYZ matrix. */
    public static final float[][] srgbToXyzMatrix = {
            {0.41233894f, 0.35762063f, 0.18051042f},
            {0.2126f, 0.7152f, 0.0722f},
            {0.01932141f, 0.11916382f, 0.9503448f}
    };

    /**
     * Passed to BitmapResource.obtain by drawableToBitmapResource in place of the real pool when
     * the bitmap was not drawn into a pool bitmap here.
     */
    public static final PoolLarge emptyKey = new PoolLarge(19);
    /**
     * Shared by every FactoryPool that createBoundedCache builds.
     */
    public static final PoolSmall defaultAllocator = new PoolSmall(14);
    public static final CacheSlot lruCache = new CacheSlot(11);
    public static final CacheSlot diskCache = new CacheSlot(19);
    public static final CacheSlot memoryCache = new CacheSlot(20);
    public static final CacheSlot resourceCache = new CacheSlot(18);
    public static final byte[] xzMagic = {-3, 55, 122, 88, 90, 0};
    public static final byte[] xzFooterMagic = {89, 90};

    /** Throws when the callback's operation was cancelled or the current thread was interrupted. */
    public static void throwIfCancelled(ApiCallback callback) {
        CancellableOperation operation;
        // && binds tighter than ||, so the operation is checked only when both the callback and
        // its operation are non-null, while the interrupt flag is checked in every case, including
        // a null callback; the OBB copy and installFromArchive rely on that null form.
        if (callback != null && (operation = (CancellableOperation) callback.operation) != null && operation.isCancelled()
                || Thread.currentThread().isInterrupted()) {
            throw new CancelException();
        }
    }

    /**
     * Counts how many 7-bit groups the value spans. The do-while runs at least once, so 0 gives 1.
     * For example, 300 takes two rounds (300 >> 7 is 2, then 2 >> 7 is 0) and gives 2, and 127
     * gives 1.
     */
    public static int varintSize(long value) {
        int index = 0;
        do {
            index++;
            value >>= 7;
        } while (value != 0L);
        return index;
    }

    /** Maps a file or content URI to a readable local file, or returns null. */
    public static File uriToLocalFile(ContextWrapper wrapper, Uri uri) {
        String path;
        // Every branch of this labelled block assigns path and then leaves it, so the existence
        // and readability check at the end runs once for whichever mapping was chosen.
        resolve: {
            if (uri == null) {
                path = null;
                break resolve;
            }
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                path = uri.getPath();
                break resolve;
            }
            if (!"content".equalsIgnoreCase(uri.getScheme())) {
                path = null;
                break resolve;
            }
            String authority = uri.getAuthority();
            if (DocumentsContract.isDocumentUri(wrapper, uri)) {
                String documentId = DocumentsContract.getDocumentId(uri);
                // External-storage document ids have the form volume:relative. For example,
                // primary:Download/a.apk becomes the external storage directory joined with
                // Download/a.apk.
                if ("com.android.externalstorage.documents".equals(authority)) {
                    if (documentId == null) {
                        path = null;
                        break resolve;
                    }
                    String[] parts = documentId.split(":");
                    // An id with no colon gives an empty relative path, so the result is the
                    // volume root itself.
                    String volume = parts[0];
                    String relativePath;
                    if (parts.length > 1) {
                        relativePath = parts[1];
                    } else {
                        relativePath = "";
                    }
                    if ("primary".equalsIgnoreCase(volume)) {
                        path = new File(Environment.getExternalStorageDirectory(), relativePath).getAbsolutePath();
                        break resolve;
                    }
                    if ("home".equalsIgnoreCase(volume)) {
                        path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                                relativePath).getAbsolutePath();
                        break resolve;
                    }
                    File[] externalFilesDirs = wrapper.getExternalFilesDirs(null);
                    if (externalFilesDirs == null) {
                        path = null;
                        break resolve;
                    }
                    // For other volumes, each app-specific external dir is cut at "/Android/" to
                    // get a volume root. Only a root that matches the volume id is used.
                    for (File dir : externalFilesDirs) {
                        if (dir != null) {
                            String absolutePath = dir.getAbsolutePath();
                            int index = absolutePath.indexOf("/Android/");
                            if (index > 0) {
                                String root = absolutePath.substring(0, index);
                                File candidate = new File(root, relativePath);
                                // Example: an app files dir
                                // /storage/1234-ABCD/Android/data/pkg/files is cut to the root
                                // /storage/1234-ABCD, and that root matches the volume id
                                // 1234-ABCD by name. The candidate is accepted only if it also
                                // exists.
                                if ((root.contains(volume) || volume.equalsIgnoreCase(new File(root).getName()))
                                        && candidate.exists()) {
                                    path = candidate.getAbsolutePath();
                                    break resolve;
                                }
                            }
                        }
                    }
                    path = null;
                    break resolve;
                }
                // Download-provider ids that start with raw: carry an absolute path after the
                // four-character prefix, so raw:/storage/emulated/0/Download/x.apk yields
                // /storage/emulated/0/Download/x.apk.
                if ("com.android.providers.downloads.documents".equals(authority) && documentId != null
                        && documentId.startsWith("raw:")) {
                    path = documentId.substring(4);
                    break resolve;
                }
                // These two cloud-document authorities never map to a local path. The null result
                // makes resolveArchiveSource fall back to the descriptor link or a staged copy.
                if ("com.google.android.apps.docs.storage".equals(authority)
                        || "com.google.android.apps.docs.storage.legacy".equals(authority)) {
                    path = null;
                    break resolve;
                }
            }
            // This check also runs for content URIs that are not document URIs. The two
            // photo-provider authorities are always left unmapped.
            if ("com.google.android.apps.photos.contentprovider".equals(authority)
                    || "com.google.android.apps.photos.content".equals(authority)) {
                path = null;
                break resolve;
            }
            // Any authority ending in .fileprovider is treated as a FileProvider whose path starts
            // with a root-name segment, and that segment is translated back to a directory.
            if (authority != null && authority.endsWith(".fileprovider")) {
                String uriPath = uri.getPath();
                if (uriPath == null) {
                    path = null;
                    break resolve;
                }
                File filesDir = wrapper.getFilesDir();
                File cacheDir = wrapper.getCacheDir();
                File externalCacheDir = wrapper.getExternalCacheDir();
                // App-private prefixes only map to this app's directories for its own provider.
                boolean ownProvider = authority.equals(wrapper.getPackageName() + ".fileprovider");
                String[] external = {"/external/",
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/"};
                String[] externalPath = {"/external_path/",
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/"};
                String[] externalFiles = {"/external_files/",
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/"};
                String[] externalStorage = {"/external_storage/",
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/"};
                String[] sdcard = {"/sdcard/",
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/"};
                // For another app's provider these entries carry a null target, and the null check
                // in the loop skips them, so a foreign /files/ path never resolves into this app's
                // private storage.
                String[] files = {"/files/", ownProvider && filesDir != null ? filesDir.getAbsolutePath() + "/" : null};
                String[] cache = {"/cache/", ownProvider && cacheDir != null ? cacheDir.getAbsolutePath() + "/" : null};
                String[] externalCache = {"/external_cache/",
                        ownProvider && externalCacheDir != null ? externalCacheDir.getAbsolutePath() + "/" : null};
                // Known provider path prefixes and the local directories they map to.
                String[][] mappings = {external, externalPath, externalFiles, externalStorage, sdcard,
                        {"/storage/", "/storage/"}, {"/root/", "/"}, files, cache, externalCache};
                // The first mapping whose prefix matches and whose mapped file exists wins. For
                // example, /external/Download/a.apk becomes the external storage path plus
                // /Download/a.apk. A match that does not exist is discarded and later mappings are
                // tried.
                for (int i = 0; i < 10; i++) {
                    String[] mapping = mappings[i];
                    if (uriPath.startsWith(mapping[0]) && mapping[1] != null) {
                        path = mapping[1] + uriPath.substring(mapping[0].length());
                        if (new File(path).exists()) {
                            break resolve;
                        }
                    }
                }
                // If no mapping works, the URI path is tried as a filesystem path as it stands.
                if (new File(uriPath).exists()) {
                    path = uriPath;
                } else {
                    path = null;
                }
            } else {
                // Content URIs from any other authority are resolved only if their path happens to
                // name an existing file.
                String uriPath = uri.getPath();
                File file;
                if (uriPath != null && (file = new File(uriPath)).exists()) {
                    path = file.getAbsolutePath();
                } else {
                    path = null;
                }
            }
        }
        // Whatever was chosen, a file that is missing or unreadable still gives null, so callers
        // can treat null as a signal to stream the content instead.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.canRead()) {
                return file;
            }
        }
        return null;
    }

    public static void startPackageInstallThread(Activity activity, File file) {
        // Both shared fields are cleared before the worker thread starts, so that thread cannot
        // see values left from an earlier run. The work itself runs in CopyRunnable with selector
        // 0.
        pendingFlag = false;
        pendingFile = null;
        new Thread(new CopyRunnable(file, 0, activity)).start();
    }

    public static String resolvePackageName(Context context, File file, ArrayList list, FileLookupTask manifest) throws Exception {
        // The manifest's cancelToken field holds the source label used in the logs, and label
        // holds the package name declared by the manifest.
        String source = (String) manifest.cancelToken;
        String manifestPackage = (String) manifest.label;
        String baseName = (String) manifest.baseName;
        // A base APK named by the manifest but missing from the extracted files is a hard failure,
        // even before any APK is parsed.
        if (baseName != null && !baseName.trim().isEmpty() && !manifest.hasBaseFile(list)) {
            Log.w("ApkInstallHelper",
                    "XAPK manifest declared base APK is missing. source=" + source + " packageName=" + manifestPackage
                    + " baseApkName=" + baseName + " apkFiles=" + describeFileList(list));
            throw new Exception(StringUtils2.concat("安装包内缺少 manifest 声明的基础 APK: ", baseName));
        }
        String resolved;
        // A non-blank package name from the manifest is the starting expectation, and every parsed
        // APK must agree with it.
        if (manifestPackage != null && !manifestPackage.trim().isEmpty()) {
            resolved = manifestPackage;
        } else {
            resolved = null;
        }
        int size = list.size();
        int parsedCount = 0;
        // Each APK is parsed without flags. The first name found becomes the expectation if the
        // manifest gave none, and any different name throws. For example, base and config splits
        // that both parse as com.a return com.a, while a third APK parsing as com.b aborts the
        // install.
        for (int index = 0; index < size; index++) {
            File apkFile = (File) list.get(index);
            PackageInfo packageArchiveInfo = context.getPackageManager()
                    .getPackageArchiveInfo(apkFile.getAbsolutePath(), 0);
            if (packageArchiveInfo != null) {
                String packageName = packageArchiveInfo.packageName;
                if (packageName != null && !packageName.trim().isEmpty()) {
                    parsedCount++;
                    String trimmedName = packageArchiveInfo.packageName.trim();
                    if (resolved == null) {
                        resolved = trimmedName;
                        continue;
                    }
                    if (!resolved.equals(trimmedName)) {
                        throw new Exception("安装包内包含不同应用的 APK");
                    }
                }
            }
        }
        // The package is rejected only when no APK could be parsed and the manifest cannot stand
        // in for them, that is, when it lacks a package name or its base APK is absent. When both
        // are present, the manifest name is returned even though no APK was parsed.
        if (parsedCount == 0 && (manifestPackage == null || manifestPackage.trim().isEmpty() || !manifest.hasBaseFile(list))) {
            Log.w("ApkInstallHelper",
                    new StringBuilder("Split package validation failed. packageFile=")
                    .append(file != null ? file.getAbsolutePath() : "null").append(" packageSize=")
                    .append(file != null && file.exists() ? file.length() : -1L).append(" apkCount=")
                    .append(list.size()).append(" parsedApkCount=").append(parsedCount).append(" manifestSource=")
                    .append(source).append(" manifestPackage=").append(manifestPackage).append(" manifestBase=")
                    .append(baseName).append(" basePresent=").append(manifest.hasBaseFile(list))
                    .append(" manifestEntries=").append(((List) manifest.entries).size()).append(" apkFiles=")
                    .append(describeFileList(list)).toString());
            throw new Exception("安装包内未找到可识别的基础 APK");
        }
        return resolved;
    }

    /** Handles the status broadcast of a split package install session. */
    public static void handleInstallResult(Context context, Intent intent) {
        if (context != null) {
            // PackageInstaller status codes: -1 is pending user action, 0 is success, 3 is aborted
            // and anything else is a failure. A missing extra defaults to 1, which is treated as a
            // failure.
            int status = intent.getIntExtra("android.content.pm.extra.STATUS", 1);
            String workDirPath = intent.getStringExtra("work_dir");
            String copyError = null;
            File workDir;
            if (workDirPath != null && !workDirPath.trim().isEmpty()) {
                workDir = new File(workDirPath);
            } else {
                workDir = null;
            }
            String extraPackage = intent.getStringExtra("package_name");
            String packageName;
            // The package name comes from the broadcast extra first. If that is missing, it comes
            // from install_state.properties, which saveInstallState wrote into the same work
            // directory.
            if (extraPackage != null && !extraPackage.trim().isEmpty()) {
                packageName = extraPackage.trim();
            } else if (workDir != null) {
                File stateFile = new File(workDir, "install_state.properties");
                if (stateFile.exists()) {
                    Properties properties = new Properties();
                    try (InputStream stream = new FileInputStream(stateFile)) {
                        properties.load(stream);
                        String property = properties.getProperty("packageName");
                        if (property != null && !property.trim().isEmpty()) {
                            packageName = property.trim();
                        } else {
                            packageName = null;
                        }
                    } catch (Exception e) {
                        packageName = null;
                    }
                } else {
                    packageName = null;
                }
            } else {
                packageName = null;
            }
            // The pending-user-action branch does not delete the work directory, because another
            // broadcast with the final status is expected for the same session.
            if (status == -1) {
                // The installer needs the user to confirm the install.
                Intent confirmIntent;
                // On API 33 and higher the typed getParcelableExtra is used through
                // ParcelableCompat. Older levels use the untyped call and cast.
                if (Build.VERSION.SDK_INT >= 33) {
                    confirmIntent = ParcelableCompat.getIntentExtra(intent);
                } else {
                    confirmIntent = (Intent) intent.getParcelableExtra("android.intent.extra.INTENT");
                }
                if (confirmIntent != null) {
                    // FLAG_ACTIVITY_NEW_TASK is required when starting an
                    // activity from a non-activity context.
                    confirmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(confirmIntent);
                    } catch (Exception e) {
                        showToast(context, "\u65e0\u6cd5\u6253\u5f00\u5b89\u88c5\u786e\u8ba4\u754c\u9762: " + errorMessageOf(e));
                    }
                }
            } else {
                // Every non-success, non-pending status deletes the work directory before it
                // reports anything, so a failed install leaves no cache behind.
                if (status != 0) {
                    String message = intent.getStringExtra("android.content.pm.extra.STATUS_MESSAGE");
                    deleteRecursively(workDir);
                    // Status 3 (aborted) is reported as cancelled directly. Other failures are
                    // reported as cancelled only when the message has one of the cancel phrases.
                    if (status != 3) {
                        if (message == null || message.trim().isEmpty()) {
                            showToast(context, "\u5b89\u88c5\u5305\u5b89\u88c5\u5931\u8d25: "
                                    .concat("\u8bf7\u68c0\u67e5\u5b89\u88c5\u5305\u662f\u5426\u5b8c\u6574"));
                            return;
                        }
                        // Matching uses a Locale.ROOT lower-case copy, so a message such as
                        // INSTALL_FAILED_ABORTED: User rejected permissions counts as a user
                        // cancel and not as an error.
                        String lowerMessage = message.toLowerCase(Locale.ROOT);
                        if (!lowerMessage.contains("install_failed_aborted") && !lowerMessage.contains("user rejected")
                                && !lowerMessage.contains("user canceled") && !lowerMessage.contains("user cancelled")
                                && !lowerMessage.contains("canceled by user") && !lowerMessage.contains("cancelled by user")) {
                            showToast(context, "\u5b89\u88c5\u5305\u5b89\u88c5\u5931\u8d25: ".concat(message));
                            return;
                        }
                    }
                    showToast(context, "\u5b89\u88c5\u5df2\u53d6\u6d88");
                    return;
                }
                // OBB files are copied only after a successful install, and only when both the
                // work directory and the package name are known, because the target folder is
                // named after the package.
                if (workDir != null && packageName != null && !packageName.trim().isEmpty()) {
                    File obbSource = new File(workDir, "obbs");
                    if (obbSource.exists() && obbSource.isDirectory()) {
                        ArrayList list = new ArrayList<>();
                        collectFilesBySuffix(obbSource, ".obb", list);
                        if (!list.isEmpty()) {
                            try {
                                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                                File obbRoot = new File(new File(externalStorageDirectory, "Android"), "obb");
                                File obbDir = new File(obbRoot, packageName);
                                // The canonical path is taken before the directory is created, and
                                // every target file is then checked against it with
                                // ensureWithinDir.
                                String canonicalPath = obbDir.getCanonicalPath();
                                if (!obbDir.exists() && !obbDir.mkdirs()) {
                                    copyError = "\u65e0\u6cd5\u521b\u5efa OBB \u76ee\u5f55";
                                } else {
                                    int size = list.size();
                                    for (int index = 0; index < size; index++) {
                                        File obbFile = (File) list.get(index);
                                        // collectFilesBySuffix searches subfolders, so OBBs from
                                        // nested folders are all flattened into the one package
                                        // folder under sanitized names.
                                        File target = new File(obbDir, sanitizeFileName(obbFile.getName()));
                                        ensureWithinDir(target, canonicalPath);
                                        // A null callback means only the thread's interrupt flag
                                        // is checked here.
                                        throwIfCancelled(null);
                                        try (InputStream stream = new FileInputStream(obbFile)) {
                                            copyStreamToFile(stream, target, null);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // A copy failure is recorded and not rethrown, because the APK
                                // itself is already installed. The user sees a partial-success
                                // message instead of a failure.
                                copyError = errorMessageOf(e);
                            }
                        }
                    }
                }
                // The work directory is deleted after a success whether or not the OBB copy
                // succeeded.
                deleteRecursively(workDir);
                if (copyError == null) {
                    showToast(context, "\u5b89\u88c5\u5305\u5b89\u88c5\u6210\u529f");
                } else {
                    showToast(context,
                            "\u5e94\u7528\u5df2\u5b89\u88c5\uff0c\u4f46\u6570\u636e\u5305\u590d\u5236\u5931\u8d25: "
                            .concat(copyError));
                }
            }
        }
    }

    public static void writeApkToSession(PackageInstaller.Session session, File apkFile, ProgressSpec progressSpec, ApiCallback callback) throws IOException {
        throwIfCancelled(callback);
        try (InputStream inputStream = new BufferedInputStream(new FileInputStream(apkFile), 65536);
             OutputStream outputStream = session.openWrite(apkFile.getName(), 0L, apkFile.length())) {
            byte[] buffer = new byte[65536];
            long totalWritten = 0L;
            long lastReportedPosition = 0L;
            while (true) {
                int readCount = inputStream.read(buffer);
                if (readCount == -1) {
                    break;
                }
                throwIfCancelled(callback);
                outputStream.write(buffer, 0, readCount);
                totalWritten += (long) readCount;
                // Report at most once per MiB and at the end of the file.
                if (totalWritten - lastReportedPosition < 1048576L && totalWritten != apkFile.length()) {
                    continue;
                }
                long totalSize = progressSpec.totalSize;
                long baseOffset = progressSpec.baseOffset;
                ApiCallback scaleCallback = progressSpec.callback;
                String statusText = progressSpec.statusText;
                // Progress is mapped into the 64 to 98 band over all files. For example, with 100
                // MiB in total, a 40 MiB base offset and 10 MiB written, the value is 50 * 34 /
                // 100 = 17, plus 64, giving 81. Math.min holds the value at 98 if a file grew
                // after the total was measured.
                postProgress(scaleCallback, (int) (Math.min(totalSize, baseOffset + totalWritten) * 34L / totalSize) + 64, statusText);
                lastReportedPosition = totalWritten;
            }
            throwIfCancelled(callback);
            outputStream.flush();
            // fsync after the flush makes the session persist the bytes before the caller moves on
            // to the next file or commits.
            session.fsync(outputStream);
        }
    }

    public static final void initBitModels(short[] probabilities) {
        Arrays.fill(probabilities, (short) 1024);
    }

    /**
     * Called before the session is created, so handleInstallResult can still learn the package
     * name from the work directory if the broadcast lacks the extra. An IOException here makes
     * installSplitBundle delete the directory.
     */
    public static void saveInstallState(File workDir, String packageName) throws IOException {
        Properties props = new Properties();
        props.setProperty("workDir", workDir.getAbsolutePath());
        props.setProperty("packageName", packageName);
        try (OutputStream out = new FileOutputStream(new File(workDir, "install_state.properties"))) {
            props.store(out, "MiXia package install state");
        }
    }

    public static void installApk(Context context, File file) {
        if (file != null && file.exists()) {
            try {
                Uri uri;
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }

                // INSTALL_PACKAGE is tried first. If no activity handles it, a VIEW intent with
                // the APK MIME type is tried. If neither resolves, the user is told to install
                // manually.
                Intent installIntent = new Intent("android.intent.action.INSTALL_PACKAGE");
                installIntent.setData(uri);
                // FLAG_GRANT_READ_URI_PERMISSION lets the
                // installer read the content URI.
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // NOT_UNKNOWN_SOURCE and RETURN_RESULT are standard extras of the install-package
                // action. No result is requested because the intent is started without waiting for
                // one.
                installIntent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
                installIntent.putExtra("android.intent.extra.RETURN_RESULT", false);

                PackageManager pm = context.getPackageManager();
                if (installIntent.resolveActivity(pm) != null) {
                    context.startActivity(installIntent);
                    return;
                }
                Intent viewIntent = new Intent("android.intent.action.VIEW");

                viewIntent.setDataAndType(uri, "application/vnd.android.package-archive");
                viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                if (viewIntent.resolveActivity(pm) != null) {
                    context.startActivity(viewIntent);
                    return;
                }
                Toaster.show(0, context, "未找到可用的安装程序，请在文件管理器中手动安装");
                return;
            } catch (Exception e) {
                Toaster.show(0, context, "无法安装APK: " + e.getMessage());
                return;
            }
        }
        Toaster.show(0, context, "APK文件不存在");
    }

    /** Transcodes and writes the bundled baseline profile to the ART profile location. */
    public static void installBaselineProfile(Context context, Executor executor, ArchiveConfig config, boolean reset) {
        Context appContext = context.getApplicationContext();
        String packageName = appContext.getPackageName();
        ApplicationInfo appInfo = appContext.getApplicationInfo();
        AssetManager assetManager = appContext.getAssets();
        String apkName = new File(appInfo.sourceDir).getName();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            config.report(7, e);
            InstallNotifier.notifyResult(context, false);
            return;
        }

        File filesDir = context.getFilesDir();
        // Unless reset is set, the profile is written at most once per app update. The stored long
        // must equal the package's lastUpdateTime to count as already written, and a read error
        // counts as not written.
        if (!reset) {
            File profileWrittenFor = new File(filesDir, "profileinstaller_profileWrittenFor_lastUpdateTime.dat");
            boolean alreadyWritten = false;
            if (profileWrittenFor.exists()) {
                try (DataInputStream inputStream = new DataInputStream(new FileInputStream(profileWrittenFor))) {
                    alreadyWritten = inputStream.readLong() == packageInfo.lastUpdateTime;
                } catch (IOException e) {
                    alreadyWritten = false;
                }
                if (alreadyWritten) {
                    config.report(2, null);
                }
            }
            if (alreadyWritten) {
                context.getPackageName();
                InstallNotifier.notifyResult(context, false);
                return;
            }
        }
        context.getPackageName();
        byte[] magic = FileArchiveUtils.profileMagic;
        int apiLevel = Build.VERSION.SDK_INT;
        // The profile target is the current-profile file for user 0 under the ART profile
        // directory, and it is named after the package.
        File profileFile = new File(new File("/data/misc/profiles/cur/0", packageName), "primary.prof");
        TempArtifactManager tempArtifacts = new TempArtifactManager(assetManager, executor, config, apkName, profileFile);
        // The lock field of TempArtifactManager holds the profile version bytes wanted for this
        // device. Null means the API level is not supported, which is reported as event 3 and
        // nothing is written.
        byte[] desiredVersion = (byte[]) tempArtifacts.lock;
        boolean written;
        if (desiredVersion == null) {
            tempArtifacts.postEvent(3, apiLevel);
            written = false;
        } else if (profileFile.canWrite()) {
            tempArtifacts.dirty = true;
            FileInputStream baselineProfStream;
            try {
                baselineProfStream = tempArtifacts.openAssetStream(assetManager, "dexopt/baseline.prof");
            } catch (FileNotFoundException e) {
                config.report(6, e);
                baselineProfStream = null;
            } catch (IOException e) {
                config.report(7, e);
                baselineProfStream = null;
            }
            if (baselineProfStream != null) {
                DexProfileEntry[] profiles;
                try {
                    // The asset is checked in three steps: four magic bytes, then four version
                    // bytes, then the profile body. A wrong magic or a short read becomes an
                    // IllegalStateException, which is reported as code 8.
                    if (!Arrays.equals(magic, readExactBytes(baselineProfStream, 4))) {
                        throw new IllegalStateException("Invalid magic");
                    }
                    profiles = FileArchiveUtils.readBaselineProfile(baselineProfStream, readExactBytes(baselineProfStream, 4),
                            (String) tempArtifacts.threadLocalDir);
                } catch (IOException e) {
                    config.report(7, e);
                    profiles = null;
                } catch (IllegalStateException e) {
                    config.report(8, e);
                    profiles = null;
                } finally {
                    try {
                        baselineProfStream.close();
                    } catch (IOException e) {
                        config.report(7, e);
                    }
                }
                // The parsed profiles are parked in the scheduler field, which also carries the
                // merged result of the metadata step into the transcoding step.
                tempArtifacts.scheduler = profiles;
            }
            DexProfileEntry[] baselineProfile = (DexProfileEntry[]) tempArtifacts.scheduler;
            if (baselineProfile != null) {
                int apiLevelCheck = Build.VERSION.SDK_INT;
                // Only these API levels need the profile metadata file.
                if (apiLevelCheck == 24 || apiLevelCheck == 25 || (apiLevelCheck >= 31 && apiLevelCheck <= 33)) {
                    TempArtifactManager metadataWriter;
                    try (FileInputStream metadataProfileStream = tempArtifacts.openAssetStream(assetManager, "dexopt/baseline.profm")) {
                        if (metadataProfileStream != null) {
                            if (!Arrays.equals(FileArchiveUtils.metadataMagic, readExactBytes(metadataProfileStream, 4))) {
                                throw new IllegalStateException("Invalid magic");
                            }
                            tempArtifacts.scheduler = FileArchiveUtils.readBaselineProfileMeta(metadataProfileStream,
                                    readExactBytes(metadataProfileStream, 4), desiredVersion, baselineProfile);
                            // Only a metadata file that was read successfully switches the working
                            // manager. Any failure leaves the plain profiles from the previous
                            // step, or null after a bad magic value.
                            metadataWriter = tempArtifacts;
                        } else {
                            metadataWriter = null;
                        }
                    } catch (FileNotFoundException e) {
                        config.report(9, e);
                        metadataWriter = null;
                    } catch (IOException e) {
                        config.report(7, e);
                        metadataWriter = null;
                    } catch (IllegalStateException e) {
                        tempArtifacts.scheduler = null;
                        config.report(8, e);
                        metadataWriter = null;
                    }
                    if (metadataWriter != null) {
                        tempArtifacts = metadataWriter;
                    }
                }
            }
            ArchiveConfig archiveConfig = (ArchiveConfig) tempArtifacts.registryFile;
            DexProfileEntry[] transcodeProfiles = (DexProfileEntry[]) tempArtifacts.scheduler;
            byte[] versionBytes = (byte[]) tempArtifacts.lock;
            // The profile is transcoded in memory as magic, then version, then body. A false
            // return from writeProfileForVersion means the version could not be written, which is
            // reported as code 5 and leaves nothing to save.
            if (transcodeProfiles != null && versionBytes != null) {
                if (!tempArtifacts.dirty) {
                    throw new IllegalStateException("This device doesn't support aot. Did you call deviceSupportsAotProfile()?");
                }
                try (ByteArrayOutputStream outputArchiveStream = new ByteArrayOutputStream()) {
                    outputArchiveStream.write(magic);
                    outputArchiveStream.write(versionBytes);
                    if (!FileArchiveUtils.writeProfileForVersion(outputArchiveStream, versionBytes, transcodeProfiles)) {
                        archiveConfig.report(5, null);
                        tempArtifacts.scheduler = null;
                    } else {
                        tempArtifacts.scheduledSave = outputArchiveStream.toByteArray();
                    }
                } catch (IOException e) {
                    archiveConfig.report(7, e);
                } catch (IllegalStateException e) {
                    archiveConfig.report(8, e);
                }
                // scheduler is cleared in every case, so only the bytes parked in scheduledSave go
                // on to the file write.
                tempArtifacts.scheduler = null;
            }
            byte[] bytes = (byte[]) tempArtifacts.scheduledSave;
            if (bytes == null) {
                written = false;
            } else {
                if (!tempArtifacts.dirty) {
                    throw new IllegalStateException("This device doesn't support aot. Did you call deviceSupportsAotProfile()?");
                }
                try {
                    try (InputStream inputStream = new ByteArrayInputStream(bytes);
                         OutputStream outputStream = new FileOutputStream((File) tempArtifacts.trackedArtifacts)) {
                        byte[] buffer = new byte[512];
                        while (true) {
                            int bytesRead = inputStream.read(buffer);
                            if (bytesRead <= 0) {
                                break;
                            }
                            outputStream.write(buffer, 0, bytesRead);
                        }
                        tempArtifacts.postEvent(1, null);
                    }
                    written = true;
                } catch (FileNotFoundException e) {
                    tempArtifacts.postEvent(6, e);
                    written = false;
                } catch (IOException e) {
                    tempArtifacts.postEvent(7, e);
                    written = false;
                } finally {
                    tempArtifacts.scheduledSave = null;
                    tempArtifacts.scheduler = null;
                }
            }
            // The timestamp is stored only after a successful write, so a failed attempt is
            // retried the next time this method runs.
            if (written) {
                writeProfileTimestamp(packageInfo, filesDir);
            }
        } else {
            tempArtifacts.postEvent(4, null);
            written = false;
        }
        // The result passed on is true only when a profile was written during a forced reset. A
        // routine write or a skip both pass false.
        InstallNotifier.notifyResult(context, written && reset);
    }

    public static void startInstall(Context context, File file, ApiCallback callback) {
        if (file != null && file.exists() && file.isFile()) {
            // Unsupported names are refused before any cache work. Stale install caches older than
            // a day are then removed before a new one may be created.
            if (!ApkUtils.isInstallPackage(file.getName())) {
                Toaster.show(0, context, "当前文件不是支持的安装包");
                return;
            }
            cleanupStaleCache(context);
            // A single APK is installed synchronously on the caller's thread. Only split packages
            // go to the background thread.
            if (ApkUtils.isApk(file.getName())) {
                installFromArchive(context, file);
                return;
            }
            // The application context is handed to the worker thread so the thread does not hold
            // on to an Activity. Progress is shown either through the callback or, when there is
            // none, as a toast.
            Context appContext = context.getApplicationContext();
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(new ProgressPostRunnable(callback, 0));
            }
            if (callback == null) {
                Toaster.show(0, context, "正在准备安装包...");
            }
            new Thread(new BackgroundTask2(appContext, file, callback, 0), "mixia-split-package-install").start();
            return;
        }
        Toaster.show(0, context, "安装包文件不存在");
    }

    /**
     * Writes the lowest length bytes of value, least significant first. For example, value 258
     * with length 2 writes {2, 1}.
     */
    public static void writeLittleEndian(ByteArrayOutputStream outputStream, long value, int length) throws IOException {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) ((value >> (i * 8)) & 255);
        }
        outputStream.write(data);
    }

    public static void installFromArchive(Context context, File apkFile) {
        // The extension check ignores case, so a name like APP.APK goes straight to installApk
        // without a copy.
        if (apkFile.getName().toLowerCase(Locale.getDefault()).endsWith(".apk")) {
            installApk(context, apkFile);
            return;
        }
        File tempDir = null;
        try {
            tempDir = createInstallCacheDir(context, "apk_alias_");
            String baseName = sanitizeFileName(apkFile.getName());
            // Installers need an .apk name, so a renamed download such as game.apk.1 is cut by six
            // characters to game and copied as game.apk. Any other name simply gets .apk appended.
            if (baseName.toLowerCase(Locale.ROOT).endsWith(".apk.1")) {
                baseName = baseName.substring(0, baseName.length() - 6);
            }
            File tempApkFile = new File(tempDir, new StringBuilder().append(baseName).append(".apk").toString());
            throwIfCancelled(null);
            try (InputStream inputStream = new FileInputStream(apkFile)) {
                copyStreamToFile(inputStream, tempApkFile, null);
            }
            // On success the copied APK stays in the install cache, since the installer reads it
            // after this method returns. cleanupStaleCache removes it after a day.
            installApk(context, tempApkFile);
        } catch (Exception e) {
            // On failure the whole alias directory is removed and the error is shown as a toast
            // instead of being thrown.
            if (tempDir != null) {
                deleteRecursively(tempDir);
            }
            Toaster.show(0, context, "无法安装APK: " + errorMessageOf(e));
        }
    }

    public static void writeLittleEndianShort(ByteArrayOutputStream outputStream, int value) throws IOException {
        // Only the low 16 bits are written, least significant byte first.
        writeLittleEndian(outputStream, value, 2);
    }

    public static void installSplitBundle(Context context, File splitPackageFile, ApiCallback callback) throws Exception {
        throwIfCancelled(callback);
        throwIfCancelled(callback);
        postProgress(callback, 2, "正在创建安装缓存");

        File tempBundleDir = createInstallCacheDir(context, "bundle_");
        ArrayList apkFiles;
        String packageName;
        try {
            throwIfCancelled(callback);

            File tempApkDir = new File(tempBundleDir, "apks");
            File tempObbDir = new File(tempBundleDir, "obbs");
            // Both subfolders must be newly created inside the fresh cache directory. mkdirs
            // returns false when a folder already exists, so a reused path also fails.
            if (!tempApkDir.mkdirs() || !tempObbDir.mkdirs()) {
                throw new Exception("无法创建安装缓存");
            }
            File manifestFile = new File(tempBundleDir, "manifest.json");
            extractSplitArchive(splitPackageFile, tempBundleDir, tempApkDir, tempObbDir, manifestFile, callback);
            throwIfCancelled(callback);

            apkFiles = new ArrayList<>();
            collectFilesBySuffix(tempApkDir, ".apk", apkFiles);

            if (apkFiles.isEmpty()) {
                throw new Exception("安装包内未找到可安装 APK");
            }

            FileLookupTask manifest = loadXapkManifest(manifestFile, splitPackageFile);
            // The APKs are sorted against the manifest before validation and writing, so they are
            // written into the session in that order.
            Collections.sort(apkFiles, new ManifestComparator(0, manifest));

            postProgress(callback, 58, "正在校验安装包");
            throwIfCancelled(callback);

            packageName = resolvePackageName(context, splitPackageFile, apkFiles, manifest);

            if (packageName == null || packageName.trim().isEmpty()) {
                throw new Exception("无法识别安装包包名");
            }

            // The state file is written before the session exists, so the result handler can
            // recover the package name from the work directory alone.
            saveInstallState(tempBundleDir, packageName);
            postProgress(callback, 62, "已识别 " + apkFiles.size() + " 个 APK 分包");
            throwIfCancelled(callback);
        } catch (Exception e) {
            deleteRecursively(tempBundleDir);
            throw e;
        }

        throwIfCancelled(callback);
        throwIfCancelled(callback);
        postProgress(callback, 64, "正在创建系统安装会话");

        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
        // MODE_FULL_INSTALL with the package name set makes the system treat every written APK as
        // one app. A mismatch with the APK contents makes the session fail later.
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        params.setAppPackageName(packageName);

        int sessionId = packageInstaller.createSession(params);
        PackageInstaller.Session session = null;
        try {
            session = packageInstaller.openSession(sessionId);
            int size = apkFiles.size();
            long totalSize = 0L;
            for (int index = 0; index < size; index++) {
                totalSize += Math.max(0L, ((File) apkFiles.get(index)).length());
            }

            // The total is clamped to at least 1 because writeApkToSession divides by it. A set of
            // empty files would otherwise divide by zero.
            totalSize = Math.max(1L, totalSize);
            int totalFiles = apkFiles.size();
            long currentOffset = 0L;
            int written = 0;
            for (int index = 0; index < size; index++) {
                File file = (File) apkFiles.get(index);
                throwIfCancelled(callback);

                written++;
                String writeMsg = "正在写入分包 " + written + "/" + totalFiles;
                // Each file starts its progress at the sum of the earlier file sizes, so the band
                // moves smoothly across files. With files of 30 and 70 MiB, the second file starts
                // at offset 30 of 100.
                writeApkToSession(session, file, new ProgressSpec(totalSize, currentOffset, callback, writeMsg), callback);

                currentOffset += Math.max(0L, file.length());
            }

            throwIfCancelled(callback);
            postProgress(callback, 99, "正在提交系统安装");

            // The result receiver gets the work directory, the package name and the session id,
            // which handleInstallResult reads back to find OBB files and clean up.
            Intent installIntent = new Intent(context, PackageInstallResultReceiver.class);
            installIntent.setAction("com.evbevan.mixia.action.PACKAGE_INSTALL_RESULT");
            installIntent.putExtra("work_dir", tempBundleDir.getAbsolutePath());
            installIntent.putExtra("package_name", packageName);
            installIntent.putExtra("session_id", sessionId);

            // The installer fills in the result extras, so the intent has to stay mutable on API 31+.
            int flags = Build.VERSION.SDK_INT >= 31
                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                    : PendingIntent.FLAG_UPDATE_CURRENT;
            // The session id is also the request code, so PendingIntents for different sessions
            // stay distinct. With FLAG_UPDATE_CURRENT, a shared request code would overwrite the
            // extras of another pending install.
            PendingIntent resultPendingIntent = PendingIntent.getBroadcast(context, sessionId, installIntent, flags);
            throwIfCancelled(callback);

            // After commit, the work directory belongs to the result broadcast, which deletes it.
            // This method leaves it in place on success.
            session.commit(resultPendingIntent.getIntentSender());
        } catch (Exception e) {
            try {
                packageInstaller.abandonSession(sessionId);
            } catch (Exception ignoredAbandon) {
            }
            deleteRecursively(tempBundleDir);
            throw e;
        } finally {
            if (session != null) {
                try {
                    session.close();
                } catch (Exception ignoredClose) {
                }
            }
        }
    }

    /** Relative luminance (0-100) of L* = 50. */
    public static float midLuminance() {
        // Evaluates ((50 + 16) / 116)^3 * 100, which is about 18.42.
        return (float) Math.pow((50.0F + 16.0) / 116.0, 3.0) * 100.0F;
    }

    /** Converts an L* value to a gray sRGB color. */
    public static int argbFromLstar(float lstar) {
        // Values below 1 return opaque black and values above 99 return opaque white, without any
        // conversion.
        if (lstar < 1.0F) {
            return -16777216;
        }
        if (lstar > 99.0F) {
            return -1;
        }
        float fy = (lstar + 16.0F) / 116.0F;
        // 8 is the L* point where the cube-root curve meets the linear segment (903.2963 *
        // 0.008856 is about 8). Below it, Y comes from the linear slope instead of the cube.
        float yt = lstar > 8.0F ? fy * fy * fy : lstar / 903.2963F;
        float cubed = fy * fy * fy;
        boolean aboveEpsilon = cubed > 0.008856452F;
        // X and Z use the same relative value as Y, so the result is neutral once scaled by the
        // D65 white point. For example, L* 50 gives fy of about 0.569, relative Y of about 0.1842
        // and Y of about 18.42 before the conversion to ARGB.
        float xt = aboveEpsilon ? cubed : (fy * 116.0F - 16.0F) / 903.2963F;
        float zt = !aboveEpsilon ? (fy * 116.0F - 16.0F) / 903.2963F : cubed;
        float[] whitePoint = d65WhitePoint;
        return com.google.android.material.color.utilities.ColorUtils.argbFromXyz(xt * whitePoint[0], yt * whitePoint[1], zt * whitePoint[2]);
    }

    public static final boolean isGetsocknameFailure(AssertionError error) {
        Logger logger = Logs.logger;
        // Only errors with a cause count. The message must contain getsockname failed exactly,
        // since the match is case-sensitive.
        if (error.getCause() != null) {
            String message = error.getMessage();
            if (message != null ? kotlin.text.StringsKt.contains(message, "getsockname failed", false) : false) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLayoutRtl(View view) {
        WeakHashMap viewProperties = ViewCompatRegistry.viewProperties;
        // A layout direction of 1 is the right-to-left value.
        return androidx.core.view.ViewCompat.getLayoutDirection(view) == 1;
    }

    public static boolean isBaseApk(File file) {
        if (file == null) {
            return false;
        }
        String lowerName = file.getName().toLowerCase(Locale.ROOT);

        // The check ignores case. BASE.apk and split_base.apk match, while base_config.apk does
        // not.
        return lowerName.equals("base.apk") || lowerName.endsWith("_base.apk");
    }

    public static boolean isMediaContentUri(Uri uri) {
        // Scheme and authority must match exactly in lower case. A URI from any other provider, or
        // with other casing, is rejected.
        return uri != null
                && "content".equals(uri.getScheme())
                && "media".equals(uri.getAuthority());
    }

    /** Returns false only when the context belongs to a finishing or destroyed activity. */
    public static boolean isActivityAlive(Context context) {
        Activity activity;
        while (true) {
            // The loop unwraps ContextWrapper layers until it finds an Activity. Activity is
            // itself a ContextWrapper, so the check inside the loop catches it before
            // getBaseContext is called.
            if (!(context instanceof ContextWrapper)) {
                if (context instanceof Activity) {
                    activity = (Activity) context;
                } else {
                    activity = null;
                }
                break;
            }
            if (context instanceof Activity) {
                activity = (Activity) context;
                break;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        // A context with no Activity behind it, such as the application context, counts as alive.
        if (activity == null) {
            return true;
        }
        if (activity.isFinishing()) {
            return false;
        }
        return !activity.isDestroyed();
    }

    public static String getJsonString(JsonObject jsonObject, String key) {
        if (jsonObject != null) {
            JsonElement jsonElement = jsonObject.get(key);
            if (jsonElement != null && !jsonElement.isJsonNull()) {
                try {
                    // Only primitives are returned, so a number such as 5 comes back as "5".
                    // Objects and arrays give null, as do JSON null and a missing key.
                    if (jsonElement.isJsonPrimitive()) {
                        return jsonElement.getAsString();
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /** Linearizes an sRGB channel (0-255) to the range 0-100. */
    public static float linearized(int channel) {
        float normalized = channel / 255.0F;
        // The sRGB transfer curve: the linear segment up to 0.04045, then the 2.4 power. For
        // example, channel 10 gives 0.0392 / 12.92, about 0.30, and channel 255 gives 100.
        return (normalized <= 0.04045F ? normalized / 12.92F
                : (float) Math.pow((normalized + 0.055F) / 1.055F, 2.4000000953674316)) * 100.0F;
    }

    public static String normalizeEntryName(String name) throws Exception {
        if (name == null) {
            return "";
        }
        // Backslashes become slashes and leading slashes are stripped, so \apks\base.apk becomes
        // apks/base.apk before the parent-folder check.
        name = name.replace('\\', '/');
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        // Names with a ../ segment, or equal to .., are rejected. ensureWithinDir is the second
        // check once a target file has been chosen.
        if (!name.contains("../") &&
                !name.equals("..") &&
                !name.startsWith("../")) {
            return name;
        }
        throw new Exception("安装包包含不安全路径");
    }

    public static void writeProfileTimestamp(PackageInfo info, File output) {
        File file = new File(output, "profileinstaller_profileWrittenFor_lastUpdateTime.dat");
        // The value is read back by installBaselineProfile. A write error is ignored, which only
        // means the profile is written again next time.
        try (DataOutputStream outputStream = new DataOutputStream(new FileOutputStream(file))) {
            outputStream.writeLong(info.lastUpdateTime);
        } catch (IOException e) {
        }
    }

    public static void postFinished(ApiCallback callback) {
        // Both post helpers do nothing on a null callback, so worker code can call them without
        // checking. Posting to the main looper keeps callback code on the UI thread.
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new ProgressPostRunnable(callback, 1));
        }
    }

    public static void postProgress(ApiCallback callback, int progress, String phase) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new UiUpdateTask(callback, progress, phase, 0));
        }
    }

    public static PorterDuff.Mode toPorterDuffMode(int value, PorterDuff.Mode defaultMode) {
        // Maps the numeric blend modes 3, 5, 9, 14, 15 and 16 to PorterDuff modes. Every other
        // value returns defaultMode unchanged.
        if (value != 3) {
            if (value != 5) {
                if (value != 9) {
                    switch (value) {
                        case 14:
                            return PorterDuff.Mode.MULTIPLY;
                        case 15:
                            return PorterDuff.Mode.SCREEN;
                        case 16:
                            return PorterDuff.Mode.ADD;
                        default:
                            return defaultMode;
                    }
                }
                return PorterDuff.Mode.SRC_ATOP;
            }
            return PorterDuff.Mode.SRC_IN;
        }
        return PorterDuff.Mode.SRC_OVER;
    }

    public static FileLookupTask parseXapkManifest(String manifestString, String sourceName) {
        if (manifestString == null || manifestString.trim().isEmpty()) {
            // A blank manifest gives a result that carries only the source label, which
            // loadXapkManifest treats as empty.
            return FileLookupTask.fromName(sourceName);
        }
        try {
            JsonElement parseResult = new JsonParser().parse(manifestString);
            if (parseResult != null && parseResult.isJsonObject()) {
                JsonObject manifestObj = parseResult.getAsJsonObject();
                // The package name is looked up under three keys in turn (package_name,
                // packageName, package), and the first non-blank value wins.
                String packageName = getJsonString(manifestObj, "package_name");
                if (packageName == null || packageName.trim().isEmpty()) {
                    packageName = getJsonString(manifestObj, "packageName");
                }
                if (packageName == null || packageName.trim().isEmpty()) {
                    packageName = getJsonString(manifestObj, "package");
                }

                ArrayList list = new ArrayList<>();
                JsonElement splitApksElement = manifestObj.get("split_apks");
                if (splitApksElement != null && splitApksElement.isJsonArray()) {
                    JsonArray splitApks = splitApksElement.getAsJsonArray();
                    for (int i = 0; i < splitApks.size(); i++) {
                        JsonElement element = splitApks.get(i);
                        if (element != null && element.isJsonObject()) {
                            JsonObject splitObj = element.getAsJsonObject();

                            String fileName = getJsonString(splitObj, "file");
                            String safeFileName;
                            if (fileName != null && !fileName.trim().isEmpty()) {
                                // Only the last path segment of each split file name is kept, then
                                // sanitized, to match how extractSplitArchive flattens APKs. For
                                // example, splits/config.arm64_v8a.apk becomes
                                // config.arm64_v8a.apk.
                                String normalizedFileName = fileName.trim().replace('\\', '/');
                                int lastSlash = normalizedFileName.lastIndexOf('/');
                                if (lastSlash >= 0) {
                                    normalizedFileName = normalizedFileName.substring(lastSlash + 1);
                                }
                                safeFileName = sanitizeFileName(normalizedFileName);
                            } else {
                                safeFileName = null;
                            }

                            if (safeFileName != null && !safeFileName.trim().isEmpty()) {
                                // The array index i is kept with each entry, so its position in
                                // the manifest survives even when earlier entries were skipped.
                                list.add(new NamedValue(safeFileName, getJsonString(splitObj, "id"), i));
                            }
                        }
                    }
                }

                return new FileLookupTask(packageName, list, sourceName);
            }
            return FileLookupTask.fromName(sourceName);
        } catch (Exception e) {
            Log.w("ApkInstallHelper",
                    StringUtils2.joinToBuilder("Failed to parse XAPK manifest source=", sourceName, ": ")
                    .append(errorMessageOf(e)).toString());
            // A parse error does not propagate. The result carries the source label with
            // -parse-error appended, so the logs show which manifest failed.
            return FileLookupTask.fromName(sourceName + "-parse-error");
        }
    }

    public static void applyChainConstraints(ConstraintWidgetContainer container, LinearSystem system, ArrayList widgets, int orientation) {
        int offset;
        ConstraintChain[] chains;
        int chainCount;
        // Orientation 0 uses the first chain list with anchor offset 0, and any other value uses
        // the second list with offset 2. Throughout, anchors[offset] is used as a widget's begin
        // and anchors[offset + 1] as its end.
        if (orientation == 0) {
            chainCount = container.z0;
            chains = container.C0;
            offset = 0;
        } else {
            chainCount = container.A0;
            chains = container.B0;
            offset = 2;
        }
        for (int chainIndex = 0; chainIndex < chainCount; chainIndex++) {
            ConstraintChain chain = chains[chainIndex];
            boolean defined = chain.resolved;
            ConstraintWidget first = chain.widget;
            ConstraintAnchor[] firstAnchors = first.Q;
            // The walk below runs only while chain.resolved is false, and chain.resolved is set right after it,
            // so the walk happens once per chain.
            if (!defined) {
                // Walk the chain once to collect its visible and weighted widgets.
                int chainOrientation = chain.orientation;
                int anchorIndex = chainOrientation * 2;
                ConstraintWidget widget = first;
                ConstraintWidget previous = widget;
                boolean done = false;
                // The next widget is the owner of the current end anchor's target, and it counts
                // only if its begin anchor points back at the current widget. If A.end targets B
                // but B's begin targets something else, the chain stops at A.
                while (!done) {
                    chain.chainSize++;
                    ConstraintWidget[] nextWidgets = widget.m0;
                    ConstraintAnchor[] anchors = widget.Q;
                    // These slots are cleared before the walk fills them again through the
                    // previous-widget link and the last-matched link, so stale links from an
                    // earlier pass do not survive.
                    nextWidgets[chainOrientation] = null;
                    widget.l0[chainOrientation] = null;
                    // Widgets whose g0 is 8 still add to chainSize but never become the first or
                    // last counted widget, and their weights are skipped.
                    if (widget.g0 != 8) {
                        widget.j(chainOrientation);
                        anchors[anchorIndex].getResolvedMargin();
                        int endIndex = anchorIndex + 1;
                        anchors[endIndex].getResolvedMargin();
                        anchors[anchorIndex].getResolvedMargin();
                        anchors[endIndex].getResolvedMargin();
                        if (chain.leftAnchor == null) {
                            chain.leftAnchor = widget;
                        }
                        chain.topAnchor = widget;
                        int behaviour = widget.p0[chainOrientation];
                        // Behaviour 3 with match type 0, 2 or 3 counts toward chainIndex and the
                        // weight total. Only types 0 and 3 go into chainWidgets, which later
                        // receive the weight rows.
                        if (behaviour == 3) {
                            int matchType = widget.t[chainOrientation];
                            if (matchType == 0 || matchType == 3 || matchType == 2) {
                                chain.chainIndex++;
                                float weight = widget.k0[chainOrientation];
                                if (weight > 0.0F) {
                                    chain.weight += weight;
                                }
                                if (widget.g0 != 8 && behaviour == 3 && (matchType == 0 || matchType == 3)) {
                                    // A negative weight marks the chain wrapped and any other
                                    // weight marks it visible. dirty is set once both kinds appear
                                    // in the same chain.
                                    if (weight < 0.0F) {
                                        chain.wrapped = true;
                                    } else {
                                        chain.visible = true;
                                    }
                                    if (chain.chainWidgets == null) {
                                        chain.chainWidgets = new ArrayList<>();
                                    }
                                    chain.chainWidgets.add(widget);
                                }
                                if (chain.baselineAnchor == null) {
                                    chain.baselineAnchor = widget;
                                }
                                ConstraintWidget lastMatched = chain.centerAnchor;
                                if (lastMatched != null) {
                                    lastMatched.l0[chainOrientation] = widget;
                                }
                                chain.centerAnchor = widget;
                            }
                            if (chainOrientation == 0) {
                                if (widget.r == 0 && widget.u == 0) {
                                    int maxWidth = widget.v;
                                }
                            } else if (widget.s == 0 && widget.x == 0) {
                                int maxHeight = widget.y;
                            }
                        }
                    }
                    if (previous != widget) {
                        previous.m0[chainOrientation] = widget;
                    }
                    ConstraintAnchor endTarget = anchors[anchorIndex + 1].target;
                    ConstraintWidget nextWidget;
                    if (endTarget != null) {
                        nextWidget = endTarget.owner;
                        ConstraintAnchor backTarget = nextWidget.Q[anchorIndex].target;
                        if (backTarget == null || backTarget.owner != widget) {
                            nextWidget = null;
                        }
                    } else {
                        nextWidget = null;
                    }
                    if (nextWidget == null) {
                        nextWidget = widget;
                        done = true;
                    }
                    previous = widget;
                    widget = nextWidget;
                }
                ConstraintWidget firstVisible = chain.leftAnchor;
                if (firstVisible != null) {
                    firstVisible.Q[anchorIndex].getResolvedMargin();
                }
                ConstraintWidget lastVisible = chain.topAnchor;
                if (lastVisible != null) {
                    lastVisible.Q[anchorIndex + 1].getResolvedMargin();
                }
                chain.rightAnchor = widget;
                // bottomAnchor supplies the chain style and bias. It is the last widget only for a
                // horizontal chain with fillsParent set, and the first widget otherwise.
                if (chainOrientation == 0 && chain.fillsParent) {
                    chain.bottomAnchor = widget;
                } else {
                    chain.bottomAnchor = first;
                }
                chain.dirty = chain.visible && chain.wrapped;
            }
            chain.resolved = true;
            // A null widgets list means every chain is emitted. Otherwise only chains whose first
            // widget is in the list get rows.
            if (widgets == null || widgets.contains(first)) {
                ConstraintWidget last = chain.rightAnchor;
                ConstraintWidget firstVisible = chain.leftAnchor;
                ConstraintWidget lastVisible = chain.topAnchor;
                ConstraintWidget head = chain.bottomAnchor;
                float totalWeights = chain.weight;
                int[] containerBehaviours = container.p0;
                ConstraintAnchor[] containerAnchors = container.Q;
                // wrapContent holds when the container's own behaviour on this axis is 2. Each
                // widget is then also tied to the container's begin, and the container end is tied
                // to the last widget.
                boolean wrapContent = containerBehaviours[orientation] == 2;
                ConstraintWidget widget;
                boolean spread;
                boolean spreadInside;
                boolean packed;
                if (orientation == 0) {
                    int style = head.i0;
                    spread = style == 0;
                    spreadInside = style == 1;
                    packed = style == 2;
                    widget = first;
                } else {
                    int style = head.j0;
                    spread = style == 0;
                    spreadInside = style == 1;
                    packed = style == 2;
                    widget = first;
                }
                boolean done = false;
                while (!done) {
                    ConstraintAnchor[] anchors = widget.Q;
                    int[] behaviours = widget.p0;
                    ConstraintAnchor begin = anchors[offset];
                    // Packed chains start at strength 1 and others at 4. In a packed chain every
                    // widget after the first counted one is raised to 8, so spacing inside the
                    // pack is held firmly.
                    int strength = packed ? 1 : 4;
                    int margin = begin.getResolvedMargin();
                    boolean matchSpread = behaviours[orientation] == 3 && widget.t[orientation] == 0;
                    ConstraintAnchor beginTarget = begin.target;
                    // For every widget except the first, the target anchor's margin is added to
                    // the widget's own margin.
                    if (beginTarget != null && widget != first) {
                        margin = beginTarget.getResolvedMargin() + margin;
                    }
                    if (packed && widget != first && widget != firstVisible) {
                        strength = 8;
                    }
                    ConstraintAnchor connectedTarget = begin.target;
                    if (connectedTarget != null) {
                        if (widget == firstVisible) {
                            system.f(begin.solverVariable, connectedTarget.solverVariable, margin, 6);
                        } else {
                            system.f(begin.solverVariable, connectedTarget.solverVariable, margin, 8);
                        }
                        if (matchSpread && !packed) {
                            strength = 5;
                        }
                        // The first counted widget of a packed chain drops to strength 5 when its
                        // S flag is set on this axis.
                        int finalStrength = widget == firstVisible && packed && widget.S[orientation] ? 5 : strength;
                        system.e(begin.solverVariable, begin.target.solverVariable, margin, finalStrength);
                    }
                    if (wrapContent) {
                        if (widget.g0 != 8 && behaviours[orientation] == 3) {
                            system.f(anchors[offset + 1].solverVariable, anchors[offset].solverVariable, 0, 5);
                        }
                        system.f(anchors[offset].solverVariable, containerAnchors[offset].solverVariable, 0, 8);
                    }
                    ConstraintAnchor endTarget = anchors[offset + 1].target;
                    ConstraintWidget nextWidget;
                    if (endTarget != null) {
                        nextWidget = endTarget.owner;
                        ConstraintAnchor backTarget = nextWidget.Q[offset].target;
                        if (backTarget == null || backTarget.owner != widget) {
                            nextWidget = null;
                        }
                    } else {
                        nextWidget = null;
                    }
                    if (nextWidget != null) {
                        widget = nextWidget;
                    } else {
                        done = true;
                    }
                }
                // The end of the last counted widget is tied toward the end target of the last
                // walked widget. The rows added depend on whether that end stretches, the chain is
                // packed, or neither.
                if (lastVisible != null) {
                    ConstraintAnchor[] lastAnchors = last.Q;
                    int endIndex = offset + 1;
                    if (lastAnchors[endIndex].target != null) {
                        ConstraintAnchor end = lastVisible.Q[endIndex];
                        ConstraintAnchor endTarget;
                        if (lastVisible.p0[orientation] == 3 && lastVisible.t[orientation] == 0 && !packed
                                && (endTarget = end.target).owner == container) {
                            system.e(end.solverVariable, endTarget.solverVariable, -end.getResolvedMargin(), 5);
                        } else if (packed) {
                            ConstraintAnchor packedTarget = end.target;
                            if (packedTarget.owner == container) {
                                system.e(end.solverVariable, packedTarget.solverVariable, -end.getResolvedMargin(), 4);
                            }
                        }
                        system.g(end.solverVariable, last.Q[endIndex].target.solverVariable, -end.getResolvedMargin(), 6);
                    }
                }
                if (wrapContent) {
                    int endIndex = offset + 1;
                    SolverVariable containerEnd = containerAnchors[endIndex].solverVariable;
                    ConstraintAnchor lastEnd = last.Q[endIndex];
                    system.f(containerEnd, lastEnd.solverVariable, lastEnd.getResolvedMargin(), 8);
                }
                ArrayList matchedWidgets = chain.chainWidgets;
                if (matchedWidgets != null) {
                    int size = matchedWidgets.size();
                    // Weight rows are built only when at least two matched widgets exist, since
                    // each row links one widget to the one before it.
                    if (size > 1) {
                        // When negative weights are present but the chain is not dirty, the total
                        // becomes the count in chainIndex. For example, three widgets of weight -1
                        // sum to 0, so the total becomes 3 and each widget is given weight 1
                        // below.
                        if (chain.wrapped && !chain.dirty) {
                            totalWeights = chain.chainIndex;
                        }
                        ConstraintWidget lastWeighted = null;
                        float lastWeight = 0.0F;
                        for (int index = 0; index < size; index++) {
                            ConstraintWidget current = (ConstraintWidget) matchedWidgets.get(index);
                            float[] weights = current.k0;
                            ConstraintAnchor[] anchors = current.Q;
                            float weight = weights[orientation];
                            if (weight < 0.0F) {
                                if (chain.dirty) {
                                    system.e(anchors[offset + 1].solverVariable, anchors[offset].solverVariable, 0, 4);
                                    continue;
                                }
                                // A negative weight counts as 1, unless chain.dirty is set. In that
                                // case the widget gets its own row and is left out of the ratios.
                                weight = 1.0F;
                            }
                            // A zero weight gets a strength-8 row on its own begin and end and is
                            // not linked to its neighbours.
                            if (weight == 0.0F) {
                                system.e(anchors[offset + 1].solverVariable, anchors[offset].solverVariable, 0, 8);
                            } else {
                                if (lastWeighted != null) {
                                    ConstraintAnchor[] lastAnchors = lastWeighted.Q;
                                    SolverVariable lastBegin = lastAnchors[offset].solverVariable;
                                    int endIndex = offset + 1;
                                    SolverVariable lastEnd = lastAnchors[endIndex].solverVariable;
                                    SolverVariable currentBegin = anchors[offset].solverVariable;
                                    SolverVariable currentEnd = anchors[endIndex].solverVariable;
                                    LinearSystem2 row = system.l();
                                    row.b = 0.0F;
                                    // Unequal weights use ratio = (lastWeight / total) / (weight /
                                    // total), which reduces to lastWeight / weight. Weights 1 then
                                    // 2 give 0.5, entered on currentEnd and currentBegin against
                                    // +1 and -1 on the previous widget. Equal weights, or a zero
                                    // total, use 1 on both sides.
                                    if (totalWeights != 0.0F && lastWeight != weight) {
                                        if (lastWeight == 0.0F) {
                                            row.d.put(lastBegin, 1.0F);
                                            row.d.put(lastEnd, -1.0F);
                                        } else if (weight == 0.0F) {
                                            row.d.put(currentBegin, 1.0F);
                                            row.d.put(currentEnd, -1.0F);
                                        } else {
                                            float ratio = lastWeight / totalWeights / (weight / totalWeights);
                                            row.d.put(lastBegin, 1.0F);
                                            row.d.put(lastEnd, -1.0F);
                                            row.d.put(currentEnd, ratio);
                                            row.d.put(currentBegin, -ratio);
                                        }
                                    } else {
                                        row.d.put(lastBegin, 1.0F);
                                        row.d.put(lastEnd, -1.0F);
                                        row.d.put(currentEnd, 1.0F);
                                        row.d.put(currentBegin, -1.0F);
                                    }
                                    system.c(row);
                                }
                                lastWeight = weight;
                                lastWeighted = current;
                            }
                        }
                    }
                }
                // A packed chain, or one with a single counted widget, is placed as one block
                // between the outer targets, using the head widget's bias on this axis.
                if (firstVisible != null && (firstVisible == lastVisible || packed)) {
                    ConstraintAnchor begin = firstAnchors[offset];
                    ConstraintAnchor[] lastAnchors = last.Q;
                    int endIndex = offset + 1;
                    ConstraintAnchor end = lastAnchors[endIndex];
                    ConstraintAnchor beginTarget = begin.target;
                    SolverVariable beginVariable;
                    if (beginTarget != null) {
                        beginVariable = beginTarget.solverVariable;
                    } else {
                        beginVariable = null;
                    }
                    ConstraintAnchor endTarget = end.target;
                    SolverVariable endVariable;
                    if (endTarget != null) {
                        endVariable = endTarget.solverVariable;
                    } else {
                        endVariable = null;
                    }
                    ConstraintAnchor firstBegin = firstVisible.Q[offset];
                    if (lastVisible != null) {
                        end = lastVisible.Q[endIndex];
                    }
                    if (beginVariable != null && endVariable != null) {
                        float bias = orientation == 0 ? head.d0 : head.e0;
                        int beginMargin = firstBegin.getResolvedMargin();
                        int endMargin = end.getResolvedMargin();
                        system.b(firstBegin.solverVariable, beginVariable, beginMargin, bias, endVariable, end.solverVariable, endMargin, 7);
                    }
                } else if (spread && firstVisible != null) {
                    int matchCount = chain.chainIndex;
                    // allMatched holds only when the count chain.chainIndex is positive and equals every
                    // widget walked, chain.chainSize.
                    boolean allMatched = matchCount > 0 && chain.chainSize == matchCount;
                    ConstraintWidget current = firstVisible;
                    ConstraintWidget previousVisible = current;
                    ConstraintWidget nextVisible;
                    // For spread chains, each counted widget is placed between its predecessor's
                    // end and its successor's begin with bias 0.5. The inner loop skips successors
                    // whose g0 is 8.
                    for (; current != null; current = nextVisible) {
                        ConstraintAnchor[] anchors = current.Q;
                        for (nextVisible = current.m0[orientation]; nextVisible != null && nextVisible.g0 == 8;
                             nextVisible = nextVisible.m0[orientation]) {
                        }
                        if (nextVisible != null || current == lastVisible) {
                            ConstraintAnchor begin = anchors[offset];
                            SolverVariable beginVariable = begin.solverVariable;
                            ConstraintAnchor beginTarget = begin.target;
                            SolverVariable beginTargetVariable;
                            if (beginTarget != null) {
                                beginTargetVariable = beginTarget.solverVariable;
                            } else {
                                beginTargetVariable = null;
                            }
                            // The begin reference is the previous counted widget's end. Only the
                            // first counted widget uses the chain's own begin target.
                            if (previousVisible != current) {
                                beginTargetVariable = previousVisible.Q[offset + 1].solverVariable;
                            } else if (current == firstVisible) {
                                ConstraintAnchor chainBeginTarget = firstAnchors[offset].target;
                                if (chainBeginTarget != null) {
                                    beginTargetVariable = chainBeginTarget.solverVariable;
                                } else {
                                    beginTargetVariable = null;
                                }
                            }
                            int beginMargin = begin.getResolvedMargin();
                            int endIndex = offset + 1;
                            int endMargin = anchors[endIndex].getResolvedMargin();
                            ConstraintAnchor nextAnchor;
                            SolverVariable nextVariable;
                            if (nextVisible != null) {
                                nextAnchor = nextVisible.Q[offset];
                                nextVariable = nextAnchor.solverVariable;
                            } else {
                                nextAnchor = last.Q[endIndex].target;
                                if (nextAnchor != null) {
                                    nextVariable = nextAnchor.solverVariable;
                                } else {
                                    nextVariable = null;
                                }
                            }
                            SolverVariable endVariable = anchors[endIndex].solverVariable;
                            if (nextAnchor != null) {
                                endMargin += nextAnchor.getResolvedMargin();
                            }
                            int totalBeginMargin = previousVisible.Q[endIndex].getResolvedMargin() + beginMargin;
                            if (beginVariable != null && beginTargetVariable != null && nextVariable != null && endVariable != null) {
                                if (current == firstVisible) {
                                    totalBeginMargin = firstVisible.Q[offset].getResolvedMargin();
                                }
                                if (current == lastVisible) {
                                    endMargin = lastVisible.Q[endIndex].getResolvedMargin();
                                }
                                system.b(beginVariable, beginTargetVariable, totalBeginMargin, 0.5F, nextVariable, endVariable,
                                        endMargin, allMatched ? 8 : 5);
                            }
                        }
                        if (current.g0 != 8) {
                            previousVisible = current;
                        }
                    }
                } else if (spreadInside && firstVisible != null) {
                    int matchCount = chain.chainIndex;
                    boolean allMatched = matchCount > 0 && chain.chainSize == matchCount;
                    ConstraintWidget previousVisible = firstVisible;
                    ConstraintWidget nextVisible;
                    for (ConstraintWidget current = previousVisible; current != null; current = nextVisible) {
                        ConstraintAnchor[] anchors = current.Q;
                        for (nextVisible = current.m0[orientation]; nextVisible != null && nextVisible.g0 == 8;
                             nextVisible = nextVisible.m0[orientation]) {
                        }
                        // spreadInside places only the middle widgets this way. The first and last
                        // counted widgets are pinned to the outer targets by the rows after the
                        // loop.
                        if (current != firstVisible && current != lastVisible && nextVisible != null) {
                            if (nextVisible == lastVisible) {
                                nextVisible = null;
                            }
                            ConstraintAnchor begin = anchors[offset];
                            SolverVariable beginVariable = begin.solverVariable;
                            ConstraintAnchor[] previousAnchors = previousVisible.Q;
                            int endIndex = offset + 1;
                            SolverVariable previousEnd = previousAnchors[endIndex].solverVariable;
                            int beginMargin = begin.getResolvedMargin();
                            int endMargin = anchors[endIndex].getResolvedMargin();
                            ConstraintAnchor nextAnchor;
                            SolverVariable nextTargetVariable;
                            SolverVariable nextVariable;
                            if (nextVisible != null) {
                                nextAnchor = nextVisible.Q[offset];
                                nextVariable = nextAnchor.solverVariable;
                                ConstraintAnchor nextTarget = nextAnchor.target;
                                if (nextTarget != null) {
                                    nextTargetVariable = nextTarget.solverVariable;
                                } else {
                                    nextTargetVariable = null;
                                }
                            } else {
                                nextAnchor = lastVisible.Q[offset];
                                nextVariable = nextAnchor != null ? nextAnchor.solverVariable : null;
                                nextTargetVariable = anchors[endIndex].solverVariable;
                            }
                            if (nextAnchor != null) {
                                endMargin += nextAnchor.getResolvedMargin();
                            }
                            int totalBeginMargin = beginMargin + previousVisible.Q[endIndex].getResolvedMargin();
                            int strength = allMatched ? 8 : 4;
                            if (beginVariable != null && previousEnd != null && nextVariable != null && nextTargetVariable != null) {
                                system.b(beginVariable, previousEnd, totalBeginMargin, 0.5F, nextVariable, nextTargetVariable,
                                        endMargin, strength);
                            }
                        }
                        if (current.g0 != 8) {
                            previousVisible = current;
                        }
                    }
                    ConstraintAnchor begin = firstVisible.Q[offset];
                    ConstraintAnchor beginTarget = firstAnchors[offset].target;
                    ConstraintAnchor[] lastVisibleAnchors = lastVisible.Q;
                    int endIndex = offset + 1;
                    ConstraintAnchor end = lastVisibleAnchors[endIndex];
                    ConstraintAnchor endTarget = last.Q[endIndex].target;
                    // With a single counted widget and both outer targets present, that widget is
                    // centred with bias 0.5 instead of being pinned to the start.
                    if (beginTarget != null) {
                        if (firstVisible != lastVisible) {
                            system.e(begin.solverVariable, beginTarget.solverVariable, begin.getResolvedMargin(), 5);
                        } else if (endTarget != null) {
                            system.b(begin.solverVariable, beginTarget.solverVariable, begin.getResolvedMargin(), 0.5F, end.solverVariable, endTarget.solverVariable, end.getResolvedMargin(), 5);
                        }
                    }
                    if (endTarget != null && firstVisible != lastVisible) {
                        system.e(end.solverVariable, endTarget.solverVariable, -end.getResolvedMargin(), 5);
                    }
                }
                // Spread and spreadInside chains with more than one counted widget also get one
                // outer row from the first begin to the last end. When the last walked widget is
                // not the last counted one, its end target is used instead.
                if ((spread || spreadInside) && firstVisible != null && firstVisible != lastVisible) {
                    ConstraintAnchor[] firstVisibleAnchors = firstVisible.Q;
                    ConstraintAnchor begin = firstVisibleAnchors[offset];
                    if (lastVisible == null) {
                        lastVisible = firstVisible;
                    }
                    ConstraintAnchor[] lastVisibleAnchors = lastVisible.Q;
                    int endIndex = offset + 1;
                    ConstraintAnchor end = lastVisibleAnchors[endIndex];
                    ConstraintAnchor beginTarget = begin.target;
                    SolverVariable beginVariable;
                    if (beginTarget != null) {
                        beginVariable = beginTarget.solverVariable;
                    } else {
                        beginVariable = null;
                    }
                    ConstraintAnchor endTarget = end.target;
                    SolverVariable endVariable;
                    if (endTarget != null) {
                        endVariable = endTarget.solverVariable;
                    } else {
                        endVariable = null;
                    }
                    if (last != lastVisible) {
                        ConstraintAnchor lastTarget = last.Q[endIndex].target;
                        endVariable = lastTarget != null ? lastTarget.solverVariable : null;
                    }
                    if (firstVisible == lastVisible) {
                        end = firstVisibleAnchors[endIndex];
                    }
                    if (beginVariable != null && endVariable != null) {
                        int beginMargin = begin.getResolvedMargin();
                        int endMargin = lastVisibleAnchors[endIndex].getResolvedMargin();
                        system.b(begin.solverVariable, beginVariable, beginMargin, 0.5F, endVariable, end.solverVariable, endMargin, 5);
                    }
                }
            }
        }
    }

    public static void showToast(Context context, String text) {
        // Posts to the main looper, so this can be called from worker threads such as the split
        // install thread. The toast itself is shown by CopyRunnable with selector 1.
        new Handler(Looper.getMainLooper()).post(new CopyRunnable(context, 1, text));
    }

    public static void bindSortOption(Context context, View view, DragController dialog, SortOption options,
                                      ItemViewHolder callback, int sortType, int rowId, int arrowId, int labelId, int directionId) {
        boolean currentAscending = options.ascending;
        View row = view.findViewById(rowId);
        TextView arrow = (TextView) view.findViewById(arrowId);
        TextView label = (TextView) view.findViewById(labelId);
        TextView direction = (TextView) view.findViewById(directionId);
        // A row is highlighted only if its sortType matches the current option. Only that row
        // shows the arrow, in the accent colour.
        boolean selected = options.sortType == sortType;
        int primaryColor = ColorUtils.getColor(context, R.color.text_primary);
        int secondaryColor = ColorUtils.getColor(context, R.color.text_secondary);
        int accentColor = ColorUtils.getColor(context, R.color.link);
        label.setText(sortType == 1 ? "按修改时间" : sortType == 3 ? "按文件大小" :
                sortType == 4 ? "按文件类型" : "按文件名称");
        boolean ascending;
        if (selected) {
            ascending = currentAscending;
        } else {
            // Rows that are not selected show the direction a click would start with: newest or
            // largest first for types 1 and 3, and ascending for the other types.
            ascending = sortType != 1 && sortType != 3;
        }

        // Type 1 uses time wording, type 3 uses size wording, and every other type uses
        // alphabetical wording.
        direction.setText(sortType == 1 ? ascending ? "从旧到新" : "从新到旧" : sortType == 3 ?
                ascending ? "从小到大" : "从大到小" : ascending ? "A 到 Z" : "Z 到 A");
        arrow.setText(selected ? currentAscending ? "↑" : "↓" : "");
        arrow.setTextColor(selected ? accentColor : secondaryColor);
        label.setTextColor(selected ? accentColor : primaryColor);
        direction.setTextColor(selected ? accentColor : secondaryColor);
        row.setOnClickListener(new SortOptionClickListener(options, sortType, context, callback, dialog));
    }

    public static byte[] readExactBytes(InputStream inputStream, int length) throws IOException {
        byte[] data = new byte[length];
        int count;
        // InputStream.read may return fewer bytes than asked, so the loop keeps reading until
        // length bytes arrive. End of stream throws IllegalStateException, which the profile code
        // reports as code 8.
        for (int readCount = 0; readCount < length; readCount += count) {
            count = inputStream.read(data, readCount, length - readCount);
            if (count < 0) {
                throw new IllegalStateException(StringFormats.format(length, "Not enough bytes to read: "));
            }
        }
        return data;
    }

    public static final okio.BufferedSink toBufferedSink(okio.Sink sink) {
        // The checks name the parameter <this> because these helpers act as extension receivers.
        Preconditions.checkParameter(sink, "<this>");
        return okio.Okio.buffer(sink);
    }

    public static byte[] inflateStream(FileInputStream fileInputStream, int length, int uncompressedSize) throws IOException {
        Inflater inflater = new Inflater();
        try {
            byte[] output = new byte[uncompressedSize];
            byte[] buffer = new byte[2048];
            int bytesRead = 0;
            int outLen = 0;
            // Compressed input is read in 2048-byte chunks until the inflater finishes, needs a
            // dictionary, or length compressed bytes have been fed. Output goes into a fixed array
            // of exactly uncompressedSize bytes.
            while (!inflater.finished() && !inflater.needsDictionary() && bytesRead < length) {
                int count = fileInputStream.read(buffer);
                if (count < 0) {
                    throw new IllegalStateException("Invalid zip data. Stream ended after $totalBytesRead bytes. Expected " + length + " bytes");
                }
                inflater.setInput(buffer, 0, count);
                try {
                    outLen += inflater.inflate(output, outLen, uncompressedSize - outLen);
                    bytesRead += count;
                } catch (DataFormatException e) {
                    throw new IllegalStateException(e.getMessage());
                }
            }
            // Success requires exactly length compressed bytes to have been fed and a finished
            // inflater. Otherwise an IllegalStateException is thrown.
            if (bytesRead != length) {
                throw new IllegalStateException("Didn't read enough bytes during decompression. expected=" + length + " actual=" + bytesRead);
            }
            if (!inflater.finished()) {
                throw new IllegalStateException("Inflater did not finish");
            }
            return output;
        } finally {
            // end() frees the inflater's native memory on both the success path and the failure
            // path.
            inflater.end();
        }
    }

    public static final okio.BufferedSource toBufferedSource(okio.Source source) {
        Preconditions.checkParameter(source, "<this>");
        return okio.Okio.buffer(source);
    }

    /** Reads a field by name, searching superclasses and then implemented interfaces. */
    public static Object getFieldValue(Object target, String fieldName) throws IllegalAccessException {
        Objects.requireNonNull(target, "target");
        Class targetClass = target.getClass();
        int mode = DiacriticsPatterns.MODE_DEFAULT;
        int length;
        if (fieldName == null) {
            length = 0;
        } else {
            length = fieldName.length();
        }
        boolean blank = true;
        // A null, empty or all-whitespace field name fails the argument check before any lookup.
        for (int index = 0; index < length; index++) {
            if (!Character.isWhitespace(fieldName.charAt(index))) {
                blank = false;
                break;
            }
        }
        FileArchiveUtils.checkArgument(!blank, "The field name must not be blank/empty");
        Class currentClass = targetClass;
        Field field;
        // Declared fields are searched from the runtime class up through its superclasses, with
        // any access level. A non-public match is made accessible at once.
        while (true) {
            if (currentClass == null) {
                HashMap cache = InterfaceCache.cache;
                LinkedHashSet interfaces = new LinkedHashSet<>();
                InterfaceCache.collectInterfaces(targetClass, interfaces);
                ArrayList list = new ArrayList<>(interfaces);
                int size = list.size();
                field = null;
                // Only after every superclass fails are public interface fields searched. Finding
                // the name on two interfaces fails as ambiguous, not by taking the first.
                for (int index = 0; index < size; index++) {
                    Class candidate = (Class) list.get(index);
                    try {
                        Field match = candidate.getField(fieldName);
                        FileArchiveUtils.checkArgument(field == null,
                                "Reference to field %s is ambiguous relative to %s; a matching field exists on two or more implemented interfaces.",
                                fieldName, targetClass);
                        field = match;
                    } catch (NoSuchFieldException e) {
                    }
                }
                break;
            }
            try {
                field = currentClass.getDeclaredField(fieldName);
                if (!(field != null && Modifier.isPublic(field.getModifiers()))) {
                    field.setAccessible(true);
                }
            } catch (NoSuchFieldException e) {
                currentClass = currentClass.getSuperclass();
                continue;
            }
            break;
        }
        FileArchiveUtils.checkArgument(field != null, "Cannot locate field %s on %s", fieldName, targetClass);
        Objects.requireNonNull(field, "field");
        // A public field declared in a class that is itself not public, private or protected (mask
        // 7 zero, meaning package-private) is also made accessible. A refusal there is ignored.
        if (!field.isAccessible() && !field.isAccessible() && Modifier.isPublic(field.getModifiers())
                && (field.getDeclaringClass().getModifiers() & 7) == 0) {
            try {
                field.setAccessible(true);
            } catch (SecurityException e) {
            }
        }
        return field.get(target);
    }

    public static boolean canInstallUnknownApps(Context context) {
        // Below Android O, installing from unknown sources is a global setting, so every app is
        // reported as allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        }
        return true;
    }

    public static long readLittleEndianLong(InputStream inputStream, int length) throws IOException {
        byte[] data = readExactBytes(inputStream, length);
        long value = 0;
        // Bytes are combined least significant first. For example, {0x34, 0x12} with length 2
        // gives 0x1234, which is 4660.
        for (int i = 0; i < length; i++) {
            value += ((long) (data[i] & 255)) << (i * 8);
        }
        return value;
    }

    /** Removes install cache entries older than one day. */
    public static void cleanupStaleCache(Context context) {
        if (context != null) {
            Context appContext = context.getApplicationContext();
            File[] entries = new File(appContext.getCacheDir(), "package_install_cache").listFiles();
            if (entries != null) {
                // 86400000 ms is 24 hours. Each top-level cache entry is judged by its own
                // modification time, and its contents are deleted with it.
                long expireThreshold = System.currentTimeMillis() - 86400000L;
                for (File entry : entries) {
                    if (entry.lastModified() < expireThreshold) {
                        deleteRecursively(entry);
                    }
                }
            }
        }
    }

    public static String readStreamToString(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[65536];
        StringBuilder sb = new StringBuilder();
        while (true) {
            // Reads until end of stream. Each chunk is decoded as UTF-8 and appended to the
            // result.
            int read = inputStream.read(buffer);
            if (read == -1) {
                return sb.toString();
            }
            sb.append(new String(buffer, 0, read, StandardCharsets.UTF_8));
        }
    }

    /** Loads the extracted manifest, falling back to the one inside the archive when it says nothing. */
    public static FileLookupTask loadXapkManifest(File manifestFile, File archiveFile) {
        FileLookupTask cached;
        if (manifestFile.exists() && manifestFile.isFile()) {
            try (InputStream stream = new FileInputStream(manifestFile)) {
                cached = parseXapkManifest(readStreamToString(stream), "cache-file");
            } catch (Exception e) {
                Log.w("ApkInstallHelper", "Failed to read extracted XAPK manifest: " + errorMessageOf(e));
                cached = FileLookupTask.fromName("cache-file-error");
            }
        } else {
            cached = FileLookupTask.fromName("none");
        }
        String packageName = (String) cached.label;
        // The archive is scanned only when the extracted manifest yields nothing at all: no
        // package name, no split entries and no base name.
        if ((packageName == null || packageName.trim().isEmpty()) && ((List) cached.entries).isEmpty()) {
            String baseName = (String) cached.baseName;
            if (baseName == null || baseName.trim().isEmpty()) {
                FileLookupTask fromArchive;
                lookup: {
                    if (archiveFile != null && archiveFile.exists() && archiveFile.isFile()) {
                        try (ZipFile zipFile = new ZipFile(archiveFile)) {
                            Enumeration<? extends ZipEntry> entries = zipFile.entries();
                            while (entries.hasMoreElements()) {
                                ZipEntry entry = entries.nextElement();
                                if (entry != null && !entry.isDirectory()) {
                                    // Entry names are normalized first, so an unsafe name throws
                                    // and is logged, and the result falls back to
                                    // archive-not-found.
                                    String entryName = normalizeEntryName(entry.getName());
                                    String lowerCase = entryName.toLowerCase(Locale.ROOT);
                                    // The first manifest.json at any depth is used, matching the
                                    // rule extractSplitArchive applies when it extracts one.
                                    if (!lowerCase.equals("manifest.json") && !lowerCase.endsWith("/manifest.json")) {
                                        continue;
                                    }
                                    try (InputStream inputStream = zipFile.getInputStream(entry)) {
                                        fromArchive = parseXapkManifest(readStreamToString(inputStream), "archive:" + entryName);
                                    }
                                    break lookup;
                                }
                            }
                        } catch (Exception e) {
                            Log.w("ApkInstallHelper", "Failed to read XAPK manifest from archive: " + errorMessageOf(e));
                        }
                        fromArchive = FileLookupTask.fromName("archive-not-found");
                    } else {
                        fromArchive = FileLookupTask.fromName("archive-missing");
                    }
                }
                String archivePackage = (String) fromArchive.label;
                // If the archive's manifest is just as empty, the original result is returned, so
                // its source label still describes the extracted-file attempt.
                if ((archivePackage == null || archivePackage.trim().isEmpty()) && ((List) fromArchive.entries).isEmpty()) {
                    String archiveBase = (String) fromArchive.baseName;
                    if (archiveBase == null || archiveBase.trim().isEmpty()) {
                        return cached;
                    }
                }
                return fromArchive;
            }
        }
        return cached;
    }

    public static void collectFilesBySuffix(File file, String suffix, ArrayList result) {
        File[] children;
        if (file.exists() && (children = file.listFiles()) != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    collectFilesBySuffix(child, suffix, result);
                } else if (child.isFile() && child.getName().toLowerCase(Locale.ROOT).endsWith(suffix)) {
                    result.add(child);
                }
            }
        }
    }

    public static void rebaseTheme(Resources.Theme theme) {
        // Theme.rebase is public from API 29. Older levels look up the hidden method once, under a
        // lock, and cache it for every later call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            theme.rebase();
            return;
        }
        synchronized (Preconditions.rebaseLock) {
            if (!Preconditions.rebaseLookupDone) {
                try {
                    Method rebaseMethod = Resources.Theme.class.getDeclaredMethod("rebase");
                    Preconditions.rebaseMethod = rebaseMethod;
                    rebaseMethod.setAccessible(true);
                } catch (NoSuchMethodException e) {
                }
                Preconditions.rebaseLookupDone = true;
            }
            Method rebaseMethod = Preconditions.rebaseMethod;
            if (rebaseMethod != null) {
                try {
                    rebaseMethod.invoke(theme, new Object[0]);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // A failed reflective call clears the cached method, so later calls skip the
                    // rebase instead of failing each time.
                    Preconditions.rebaseMethod = null;
                }
            }
        }
    }

    public static final void requireStandardError() {
        // Calling getClass on System.err throws a NullPointerException if the standard error
        // stream is null, and does nothing otherwise.
        System.err.getClass();
    }

    public static byte[] deflate(byte[] input) throws IOException {
        // Level 1 is the fastest compression level.
        Deflater deflater = new Deflater(1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream dos = new DeflaterOutputStream(out, deflater)) {
            dos.write(input);
        } finally {
            // Closing a DeflaterOutputStream does not end a Deflater supplied by the caller, so
            // the Deflater is ended here after the stream has flushed its final block.
            deflater.end();
        }
        return out.toByteArray();
    }

    public static void showInstallPermissionDialog(Activity activity) {
        // Nothing is shown below Android O, which matches canInstallUnknownApps returning true
        // there. The positive button runs DialogClickAction with selector 0 for the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DialogBuilder dialogBuilder = new DialogBuilder(activity);
            dialogBuilder.title = "需要安装权限";
            dialogBuilder.message = "安装安装包需要授予\"安装未知应用\"权限，是否前往设置？";
            DialogClickAction action = new DialogClickAction(0, activity);
            dialogBuilder.positiveText = "去设置";
            dialogBuilder.positiveListener = action;
            dialogBuilder.negativeText = "取消";
            dialogBuilder.negativeListener = null;
            dialogBuilder.show();
        }
    }

    public static BitmapResource drawableToBitmapResource(BitmapPool pool, Drawable drawable, int width, int height) {
        // getCurrent picks the drawable for the current state, for example the active child of a
        // state list.
        Drawable current = drawable.getCurrent();
        boolean isBitmapDrawable = current instanceof BitmapDrawable;
        boolean drawn = false;
        Bitmap bitmap;
        if (isBitmapDrawable) {
            // An existing bitmap is reused as it is, without drawing, and an Animatable drawable
            // returns null.
            bitmap = ((BitmapDrawable) current).getBitmap();
        } else if (!(current instanceof Animatable)) {
            // Integer.MIN_VALUE asks for the original size, which is possible only when the
            // drawable reports an intrinsic width and height.
            if (width == Integer.MIN_VALUE && current.getIntrinsicWidth() <= 0) {
                if (Log.isLoggable("DrawableToBitmap", 5)) {
                    Log.w("DrawableToBitmap",
                            "Unable to draw " + current
                            + " to Bitmap with Target.SIZE_ORIGINAL because the Drawable has no intrinsic width");
                }
                bitmap = null;
            } else if (height != Integer.MIN_VALUE || current.getIntrinsicHeight() > 0) {
                // A positive intrinsic size replaces the requested one. For example, a request of
                // 100x100 for a 48x48 drawable draws at 48x48.
                if (current.getIntrinsicWidth() > 0) {
                    width = current.getIntrinsicWidth();
                }
                if (current.getIntrinsicHeight() > 0) {
                    height = current.getIntrinsicHeight();
                }
                Lock bitmapLock = com.bumptech.glide.load.resource.bitmap.TransformationUtils.getBitmapDrawableLock();
                // Drawing happens while the shared bitmap-drawable lock is held. The canvas is
                // detached from the bitmap before the lock is released.
                bitmapLock.lock();
                bitmap = pool.getDirty(width, height, Bitmap.Config.ARGB_8888);
                try {
                    Canvas canvas = new Canvas(bitmap);
                    current.setBounds(0, 0, width, height);
                    current.draw(canvas);
                    canvas.setBitmap(null);
                } finally {
                    bitmapLock.unlock();
                }
            } else {
                if (Log.isLoggable("DrawableToBitmap", 5)) {
                    Log.w("DrawableToBitmap",
                            "Unable to draw " + current
                            + " to Bitmap with Target.SIZE_ORIGINAL because the Drawable has no intrinsic height");
                }
                bitmap = null;
            }
            // drawn is set on every non-bitmap, non-animatable path, including the two that give a
            // null bitmap.
            drawn = true;
        } else {
            bitmap = null;
        }
        // Bitmaps drawn here are owned by the pool; others must not be recycled into it.
        return BitmapResource.obtain(drawn ? pool : emptyKey, bitmap);
    }

    public static TypedValue resolveThemeAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        // Passing true resolves references, so an attribute that points at another resource yields
        // the final value. An unset attribute gives null.
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            return value;
        }
        return null;
    }

    public static void copyStreamToFile(InputStream inputStream, File outputFile, ApiCallback callback) throws Exception {
        throwIfCancelled(callback);
        File parent = outputFile.getParentFile();
        // Missing parent folders are created first. A failure to create them throws before the
        // output file is opened.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new Exception("无法创建目标目录");
        }
        try (OutputStream byteStream = new BufferedOutputStream(new FileOutputStream(outputFile), 65536)) {
            byte[] buffer = new byte[65536];
            while (true) {
                int readCount = inputStream.read(buffer);
                if (readCount == -1) {
                    return;
                }
                // Cancellation is checked before each chunk is written. An interrupted or
                // cancelled copy stops between chunks and leaves the output file partly written.
                throwIfCancelled(callback);
                byteStream.write(buffer, 0, readCount);
            }
        }
    }

    public static boolean getThemeBoolean(Context context, int attr, boolean defaultValue) {
        TypedValue value = resolveThemeAttr(context, attr);
        // Any other type, or an attribute that does not
        // resolve, yields defaultValue.
        if (value != null && value.type == TypedValue.TYPE_INT_BOOLEAN) {
            // Any non-zero data counts as true.
            return value.data != 0;
        }
        return defaultValue;
    }

    public static void copyUriToFile(Context context, Uri uri, File outputFile, ApiCallback callback) throws Exception {
        throwIfCancelled(callback);
        // The stream is opened through ContextUtils with a label describing the operation, and is
        // closed after the copy completes or fails.
        try (InputStream inputStream = ContextUtils.openUriStream(context, uri, "copy APK uri to file")) {
            copyStreamToFile(inputStream, outputFile, callback);
        }
    }

    /** Finds a readable local file for the URI, or stages a copy of it in the cache directory. */
    public static ResolvedArchive resolveArchiveSource(ArchiveService service, Uri uri, String displayName) throws Exception {
        if (uri == null) {
            throw new Exception("\u6587\u4ef6\u65e0\u6cd5\u8bbf\u95ee\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u6216\u6362\u7cfb\u7edf\u6587\u4ef6\u9009\u62e9\u5668");
        }
        File file = uriToLocalFile(service, uri);
        // Results are tagged 1 for a mapped local path, 2 for a path found through the open
        // descriptor, and 3 for a copy staged in the cache.
        if (file != null) {
            return new ResolvedArchive(1, (Object) file);
        }
        File linkedFile = null;
        try {
            File candidate = null;
            try (ParcelFileDescriptor descriptor = ContextUtils.openFileDescriptor(service, uri, "resolve archive fd")) {
                // Reading the /proc/self/fd link of an open descriptor gives the real path behind
                // the content URI. Links under /mnt/content/ and unlinked files, which Linux marks
                // with (deleted), are rejected.
                String linkTarget = Os.readlink("/proc/self/fd/" + descriptor.getFd());
                if (!TextUtils.isEmpty(linkTarget) && !linkTarget.startsWith("/mnt/content/") && !linkTarget.contains("(deleted)")) {
                    candidate = new File(linkTarget);
                    if (!candidate.exists() || !candidate.isFile() || !candidate.canRead()) {
                        candidate = null;
                    }
                }
            }
            linkedFile = candidate;
        } catch (UriAccessException | ErrnoException | IOException e) {
        }
        if (linkedFile != null) {
            return new ResolvedArchive(2, (Object) linkedFile);
        }
        File cacheDir = service.getCacheDir();
        // The files directory is used only when there is no cache directory. With neither, the
        // method throws.
        if (cacheDir == null && service.getFilesDir() != null) {
            cacheDir = service.getFilesDir();
        }
        if (cacheDir == null) {
            throw new Exception("\u65e0\u6cd5\u521b\u5efa\u7f13\u5b58\u6587\u4ef6");
        }
        boolean empty = TextUtils.isEmpty(displayName);
        String baseName = "archive";
        if (!empty) {
            String trimmed = displayName.trim();
            if (!trimmed.isEmpty()) {
                StringBuilder builder = new StringBuilder(trimmed.length());
                for (int i = 0; i < trimmed.length(); i++) {
                    char charAt = trimmed.charAt(i);
                    // Characters that are not allowed in file names become underscores, and the
                    // result is lower-cased. A blank result keeps the name archive.
                    if (charAt != '\\' && charAt != '/' && charAt != ':' && charAt != '*' && charAt != '?'
                            && charAt != '"' && charAt != '<' && charAt != '>' && charAt != '|') {
                        builder.append(charAt);
                    } else {
                        builder.append('_');
                    }
                }
                String sanitized = builder.toString().trim();
                if (!sanitized.isEmpty()) {
                    baseName = sanitized.toLowerCase(Locale.ROOT);
                }
            }
        }
        // 46 is '.'. A dot that is neither first nor last splits the name, so My Game.XAPK becomes
        // prefix my game and suffix .xapk, keeping the extension for later type checks.
        int dotIndex = baseName.lastIndexOf(46);
        String suffix;
        if (dotIndex > 0 && dotIndex < baseName.length() - 1) {
            String stem = baseName.substring(0, dotIndex);
            suffix = baseName.substring(dotIndex);
            baseName = stem;
        } else {
            suffix = "";
        }
        // File.createTempFile needs a prefix of at least three characters, so a stem like ab
        // becomes archive_ab_. The random part it adds keeps concurrent copies apart.
        File stagedFile = File.createTempFile((baseName.length() < 3 ? "archive_".concat(baseName) : baseName) + "_", suffix, cacheDir);
        try {
            try (InputStream stream = ContextUtils.openUriStream(service, uri, "stage archive source");
                 BufferedInputStream bufferedStream = new BufferedInputStream(stream, 131072);
                 BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(stagedFile), 131072)) {
                byte[] buffer = new byte[131072];
                while (true) {
                    int read = bufferedStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
            }
        } catch (Exception e) {
            // A failed copy deletes the partial file, or marks it for deletion at exit. A URI
            // access failure is rethrown as a user-facing message with the original cause kept.
            if (stagedFile.exists() && !stagedFile.delete()) {
                stagedFile.deleteOnExit();
            }
            if (e instanceof UriAccessException) {
                throw new Exception("\u6587\u4ef6\u65e0\u6cd5\u8bbf\u95ee\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u6216\u6362\u7cfb\u7edf\u6587\u4ef6\u9009\u62e9\u5668",
                        e);
            }
            throw e;
        }
        TempArtifactManager tracker = TempArtifactManager.instance;
        if (tracker != null) {
            // The staged copy is registered with the shared tracker for the directory held in its
            // thread-local, if a tracker exists.
            tracker.track(stagedFile, (String) ((ThreadLocal) tracker.threadLocalDir).get(), false);
        }
        return new ResolvedArchive(3, (Object) stagedFile);
    }

    public static ApkInfo describeApkFile(Context context, File file) {
        long length = file.length();
        // Binary units are used. For example, 1536 bytes shows as 1.5 KB and 5242880 bytes as 5.0
        // MB. Sizes below 1024 bytes are shown as whole bytes.
        String sizeStr = length < 1024L ? length + " B"
                : length < 1048576L ? String.format(Locale.getDefault(), "%.1f KB", Double.valueOf(length / 1024.0))
                : length < 1073741824L
                ? String.format(Locale.getDefault(), "%.1f MB", Double.valueOf(length / 1.048576E06))
                : String.format(Locale.getDefault(), "%.2f GB", Double.valueOf(length / 1.073741824E09));
        Handler mainHandler = ApkIconLoader.mainHandler;
        boolean exists = file.exists();
        String title = null;
        ApkInfo2 apkInfo2;
        if (exists) {
            apkInfo2 = ApkIconLoader.readApkInfo(context, file);
            if (apkInfo2 == null) {
                String name = file.getName();
                // A .apk.1 copy is tried only when reading the original file fails.
                if (name != null && name.toLowerCase(Locale.ROOT).endsWith(".apk.1")) {
                    // Package parsing needs an .apk extension, so read a renamed copy.
                    File tempDir = null;
                    boolean failed = true;
                    try {
                        tempDir = ApkIconLoader.createCacheDir(context, "apk_info_alias_");
                        File tempFile = File.createTempFile("apk_info_alias_", ".apk", tempDir);
                        ApkIconLoader.copyFile(file, tempFile);
                        apkInfo2 = ApkIconLoader.readApkInfo(context, tempFile);
                        failed = false;
                    } catch (Exception e) {
                        apkInfo2 = null;
                    } finally {
                        if (failed && tempDir != null) {
                            ApkIconLoader.deleteRecursively(tempDir);
                        }
                    }
                    // The alias folder is removed on both paths: in finally when the read failed,
                    // and here when it succeeded.
                    if (!failed) {
                        ApkIconLoader.deleteRecursively(tempDir);
                    }
                }
            }
        } else {
            apkInfo2 = null;
        }

        if (apkInfo2 != null) {
            String versionStr = apkInfo2.versionName;
            String label = apkInfo2.label;
            if (label != null && !label.trim().isEmpty()) {
                if (versionStr != null && !versionStr.trim().isEmpty()) {
                    title = StringUtils2.formatNameVersion(label, " v", versionStr);
                } else {
                    title = label;
                }
            }
        }
        // The title is the label followed by v and the version name, the label alone when there is
        // no version, or the file name when no label was read.
        String displayName = title == null || title.trim().isEmpty() ? file.getName() : title;
        return new ApkInfo(file, displayName, StringUtils2.concat("大小 ", sizeStr));
    }

    public static TypedValue requireThemeAttr(int attr, Context context, String componentName) {
        TypedValue value = resolveThemeAttr(context, attr);
        // A missing attribute throws, with a message naming the component and the attribute's
        // resource name, instead of returning null.
        if (value == null) {
            throw new IllegalArgumentException(String.format("%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).",
                    componentName, context.getResources().getResourceName(attr)));
        }
        return value;
    }

    public static void dismissSafely(Dialog dialog) {
        try {
            // RuntimeExceptions from the window manager, such as a dismiss after the window is
            // gone, are logged and swallowed.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (RuntimeException e) {
            Log.w("DialogBackCompat", "Dialog dismiss rejected by window manager", e);
        }
    }

    public static File createInstallCacheDir(Context context, String prefix) throws Exception {
        File baseDir = new File(context.getCacheDir(), "package_install_cache");
        // Every install cache sits under package_install_cache, which is where cleanupStaleCache
        // looks for entries to expire.
        if (!baseDir.exists() && !baseDir.mkdirs()) {
            throw new Exception("无法创建安装缓存目录");
        }
        // The folder name joins the prefix, the current time in milliseconds and a random UUID,
        // for example bundle_<millis>_<uuid>. mkdirs must create it, so an existing folder throws.
        File cacheDir = new File(baseDir, StringUtils2.builder(prefix).append(System.currentTimeMillis()).append("_").append(UUID.randomUUID()).toString());
        if (!cacheDir.mkdirs()) {
            throw new Exception("无法创建安装缓存目录");
        }
        return cacheDir;
    }

    public static String errorMessageOf(Exception e) {
        // A null or blank message is replaced by a fixed fallback text, so toasts never show an
        // empty reason.
        if (e.getMessage() != null && !e.getMessage().trim().isEmpty()) {
            return e.getMessage();
        }
        return "未知错误";
    }

    public static void deleteRecursively(File file) {
        if (file != null && file.exists()) {
            // Children are removed first because File.delete fails on a folder that still has
            // content. Individual delete results are not checked.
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
    }

    public static boolean showDialogSafely(Dialog dialog) {
        if (dialog == null) {
            return false;
        }
        // Showing is skipped when the dialog's Activity is finishing or destroyed. A dialog that
        // is already showing still returns true.
        if (!isActivityAlive(dialog.getContext())) {
            return false;
        }
        try {
            if (!dialog.isShowing()) {
                dialog.show();
            }
            return true;
        } catch (RuntimeException e) {
            Log.w("DialogBackCompat", "Dialog show rejected by window manager", e);
            return false;
        }
    }

    public static String describeFileList(ArrayList list) {
        // Each file is listed as name:length, for example [base.apk:1024, config.apk:2048], so
        // install logs show what was extracted and how large it was.
        if (list.isEmpty()) {
            return "[]";
        }
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            File file = (File) list.get(i);
            if (file == null) {
                sb.append("null");
            } else {
                sb.append(file.getName());
                sb.append(':');
                sb.append(file.length());
            }
        }
        return sb.append(']').toString();
    }

    public static String sanitizeFileName(String name) {
        if (name != null && !name.trim().isEmpty()) {
            // Replaces each of \ / : * ? " < > | with an underscore, so a:b.apk becomes a_b.apk. A
            // null or blank name becomes package.
            return name.replaceAll("[\\\\/:*?\"<>|]", "_");
        }
        return "package";
    }

    public static float dpToPx(Context context, int dp) {
        // Scales by the display density. For example, 16 dp at density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void collectApkFiles(File dir, ArrayList list) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    collectApkFiles(file, list);
                } else if (file.isFile() && ApkUtils.isInstallPackage(file.getName())) {
                    list.add(file);
                }
            }
        }
    }

    public static void ensureWithinDir(File file, String rootPath) throws Exception {
        String path = file.getCanonicalPath();
        // Both paths are canonical, so symlinks and .. are resolved first. The separator is
        // appended so that a sibling such as /cache/bundle_1evil does not pass as being inside
        // /cache/bundle_1.
        if (!path.equals(rootPath) && !path.startsWith(StringUtils2.builder(rootPath).append(File.separator).toString())) {
            throw new Exception("安装包包含不安全路径");
        }
    }

    public static void attachKeyListener(EmptyBackHandler handler, GeneralDialog dialog) {
        // The key listener is always set. From API 33 a back callback is also registered through
        // the decor view's attach listener.
        dialog.setOnKeyListener(new BackKeyListener(handler));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Window window = dialog.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    BackCallback callback = new BackCallback(handler, dialog);
                    BackCallbackAttachListener attachListener = new BackCallbackAttachListener(dialog, callback);
                    decorView.addOnAttachStateChangeListener(attachListener);
                    // If the decor view is already attached, no attach event will follow, so the
                    // listener is called directly to register the callback now.
                    if (decorView.isAttachedToWindow()) {
                        attachListener.onViewAttachedToWindow(decorView);
                    }
                }
            }
        }
    }

    /** Extracts APKs, OBBs and the first manifest.json of a split package into the cache directories. */
    public static void extractSplitArchive(File fileToExtract, File tempDir, File tempApkDir, File tempObbDir, File outFile, ApiCallback callback) throws Exception {
        throwIfCancelled(callback);
        String canonicalPath = tempDir.getCanonicalPath();
        int processedEntries = 0;
        int entryCount = 0;
        // A first pass counts file entries, only to size the progress band. If it fails, the count
        // stays 0 and the total is treated as 1.
        try (ZipFile zipFile = new ZipFile(fileToExtract)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            entryCount = 0;
            while (entries.hasMoreElements()) {
                if (!entries.nextElement().isDirectory()) {
                    entryCount++;
                }
            }
        } catch (Exception e) {
        }
        int totalEntries = Math.max(1, entryCount);
        try (ZipFile apkZip = new ZipFile(fileToExtract)) {
            Enumeration<? extends ZipEntry> zipEntries = apkZip.entries();
            boolean foundManifest = false;
            while (zipEntries.hasMoreElements()) {
                throwIfCancelled(callback);
                ZipEntry zipEntry = zipEntries.nextElement();
                try {
                    if (!zipEntry.isDirectory()) {
                        String normalizedEntryName = normalizeEntryName(zipEntry.getName());
                        if (!normalizedEntryName.isEmpty()) {
                            String lowerEntryName = normalizedEntryName.toLowerCase(Locale.ROOT);
                            File targetFile;
                            // APK and OBB entries are reduced to their sanitized base names inside
                            // their own folders. Two entries with the same base name would
                            // therefore collide, and the exists check below turns that into an
                            // error.
                            if (lowerEntryName.endsWith(".apk")) {
                                int lastSlashIndex = normalizedEntryName.lastIndexOf(47);
                                if (lastSlashIndex >= 0) {
                                    normalizedEntryName = normalizedEntryName.substring(lastSlashIndex + 1);
                                }
                                targetFile = new File(tempApkDir, sanitizeFileName(normalizedEntryName));
                            } else if (lowerEntryName.endsWith(".obb")) {
                                int lastSlashIndex = normalizedEntryName.lastIndexOf(47);
                                if (lastSlashIndex >= 0) {
                                    normalizedEntryName = normalizedEntryName.substring(lastSlashIndex + 1);
                                }
                                targetFile = new File(tempObbDir, sanitizeFileName(normalizedEntryName));
                            } else if (!foundManifest && (lowerEntryName.equals("manifest.json") || lowerEntryName.endsWith("/manifest.json"))) {
                                targetFile = outFile;
                                foundManifest = true;
                            } else {
                                targetFile = null;
                            }

                            if (targetFile != null) {
                                // Each target is confirmed inside the cache root before the
                                // duplicate check and before any bytes are written.
                                ensureWithinDir(targetFile, canonicalPath);
                                if (targetFile.exists()) {
                                    throw new Exception("安装包内包含重名文件: " + targetFile.getName());
                                }
                                File destinationDir = targetFile.getParentFile();
                                if (destinationDir != null && !destinationDir.exists() && !destinationDir.mkdirs()) {
                                    throw new Exception("无法创建安装缓存目录");
                                }
                                try (InputStream inputStream = apkZip.getInputStream(zipEntry)) {
                                    copyStreamToFile(inputStream, targetFile, callback);
                                }
                            }
                        }
                    }
                } catch (Throwable th) {
                    // On failure, the progress for the entry that failed is posted before
                    // rethrowing, so the UI shows where unpacking stopped.
                    int failedEntry = processedEntries + 1;
                    postProgress(callback, (int) (Math.min(totalEntries, failedEntry) * 52L / Math.max(1, totalEntries)) + 3,
                            "正在解包安装文件 " + failedEntry + "/" + totalEntries);
                    throw th;
                }
                processedEntries++;
                // Unpacking fills the 3 to 55 band. For example, with 10 entries, 5 done gives 5 *
                // 52 / 10 + 3 = 29.
                postProgress(callback, (int) (Math.min(totalEntries, processedEntries) * 52L / Math.max(1, totalEntries)) + 3,
                        "正在解包安装文件 " + processedEntries + "/" + totalEntries);
            }
        }
        throwIfCancelled(callback);
    }

    public static void showSortDialog(Context context, SortOption options, ItemViewHolder callback) {
        // A null option falls back to the defaults, so every row still has a current sort to
        // compare against.
        SortOption localOptions = options == null ? SortOption.defaults() : options;
        DragController localBottomSheet = new DragController(context);
        View sortView = LayoutInflater.from(context).inflate(R.layout.dialog_picker_sort, new FrameLayout(context), false);
        localBottomSheet.setContentView(sortView);
        ((TextView) sortView.findViewById(R.id.btn_sort_close)).setOnClickListener(new DialogClickListener4(localBottomSheet, 0));
        // Types 1 to 4 are each bound to their own row, icon, label and direction views. Every row
        // shares the same bottom sheet and callback.
        bindSortOption(context, sortView, localBottomSheet, localOptions, callback, 1, R.id.row_sort_modified_time,
                R.id.tv_sort_modified_icon, R.id.tv_sort_modified_label, R.id.tv_sort_modified_direction);
        bindSortOption(context, sortView, localBottomSheet, localOptions, callback, 2,
                R.id.row_sort_name, R.id.tv_sort_name_icon, R.id.tv_sort_name_label, R.id.tv_sort_name_direction);
        bindSortOption(context, sortView, localBottomSheet, localOptions, callback, 3, R.id.row_sort_size,
                R.id.tv_sort_size_icon, R.id.tv_sort_size_label, R.id.tv_sort_size_direction);
        bindSortOption(context, sortView, localBottomSheet, localOptions, callback, 4, R.id.row_sort_type,
                R.id.tv_sort_type_icon, R.id.tv_sort_type_label, R.id.tv_sort_type_direction);
        localBottomSheet.show();
    }

    public static ColorStateList toColorStateList(Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            return ColorStateList.valueOf(((ColorDrawable) drawable).getColor());
        }
        // ColorStateListDrawable exists only from API 29. Any other drawable type gives null.
        if (Build.VERSION.SDK_INT >= 29 && drawable instanceof ColorStateListDrawable) {
            return ((ColorStateListDrawable) drawable).getColorStateList();
        }
        return null;
    }

    public static final okio.Sink openSocketSink(Socket socket) throws IOException {
        Logger logger = Logs.logger;
        Preconditions.checkParameter(socket, "<this>");
        // Socket streams are wrapped in an okio AsyncTimeout, so reads and writes are bounded by
        // its deadline. What happens on timeout is decided by SocketTimeoutHandler.
        okio.AsyncTimeout timeout = new SocketTimeoutHandler(socket);
        OutputStream outputStream = socket.getOutputStream();
        Preconditions.checkExpressionValue(outputStream, "getOutputStream(...)");
        return timeout.sink(okio.Okio.sink(outputStream));
    }

    public static final okio.Source openSocketSource(Socket socket) throws IOException {
        Logger logger = Logs.logger;
        Preconditions.checkParameter(socket, "<this>");
        okio.AsyncTimeout timeout = new SocketTimeoutHandler(socket);
        InputStream inputStream = socket.getInputStream();
        Preconditions.checkExpressionValue(inputStream, "getInputStream(...)");
        return timeout.source(okio.Okio.source(inputStream));
    }

    /** Returns the boxed class for a primitive type, otherwise the class itself. */
    public static final Class toBoxedClass(kotlin.reflect.KClass type) {
        // Each primitive class, including void, is mapped to its wrapper. Any other class is
        // returned unchanged.
        Preconditions.checkParameter(type, "<this>");
        Class javaClass = ((kotlin.jvm.internal.ClassBasedDeclarationContainer) type).getJClass();
        if (javaClass.isPrimitive()) {
            switch (javaClass.getName()) {
                case "double":
                    return Double.class;
                case "int":
                    return Integer.class;
                case "byte":
                    return Byte.class;
                case "char":
                    return Character.class;
                case "long":
                    return Long.class;
                case "void":
                    return Void.class;
                case "boolean":
                    return Boolean.class;
                case "float":
                    return Float.class;
                case "short":
                    return Short.class;
                default:
                    break;
            }
        }
        return javaClass;
    }

    public static FactoryPool createBoundedCache(int maxSize, Weigher weigher) {
        // Each cache gets its own CacheStore of maxSize and weigher, but all of them share
        // defaultAllocator.
        CacheStore store = new CacheStore(maxSize);
        return new FactoryPool(store, weigher, defaultAllocator);
    }

    public HistoryCallback createSessionHolder(Context context, Object input) {
        // The base version always returns null.
        return null;
    }

    // Each subclass takes one role of this merged base and overrides only that role's methods;
    // the others are not available on it.
    public View findChildView(int viewId) {
        throw new UnsupportedOperationException("findChildView");
    }

    public void setThemeRes(int themeRes) {
        throw new UnsupportedOperationException("setThemeRes");
    }

    public void applyTypeface(Typeface typeface, boolean replaceAll) {
        throw new UnsupportedOperationException("applyTypeface");
    }

    public boolean isInstallBusy() {
        throw new UnsupportedOperationException("isInstallBusy");
    }

    public Object parseActivityResult(int resultCode, Intent data) {
        throw new UnsupportedOperationException("parseActivityResult");
    }

    public Intent buildIntent(Context context, Object input) {
        throw new UnsupportedOperationException("buildIntent");
    }

    public void applyTransform(TransformTarget binding, float position, float value) {
        throw new UnsupportedOperationException("applyTransform");
    }
}
