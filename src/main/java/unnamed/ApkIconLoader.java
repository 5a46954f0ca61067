/*
 * Loads icons and metadata for APK files and for split-package archives (.xapk, .apks), with
 * static caches shared across calls. loadIcon shows a placeholder, answers from the in-memory
 * bitmap cache or the missing-icon set under cacheLock, and otherwise hands the work to a
 * background IconLoadTask on iconExecutor. loadApkIcon first parses the file directly with
 * PackageManager. If that fails, it extracts the base APK of a split archive, or copies an .apk.1
 * file under a .apk name, into a temporary cache directory and parses that instead. The temporary
 * directory is removed afterwards whether or not parsing succeeded.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evbevan.mixia.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class ApkIconLoader {
    /**
     * Handler bound to the main looper, used to post work back to the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Two-thread pool that runs the background icon loads queued by loadIcon.
     */
    public static final ExecutorService iconExecutor =
            Executors.newFixedThreadPool(2, new NamedThreadFactory(1));

    private static final int MEMORY_CACHE_SIZE = 96;
    private static final int MISSING_CACHE_SIZE = 128;
    /**
     * Guards memoryCache and missingIcons; loadIcon reads both while holding it, so it sees them
     * together in a consistent state.
     */
    public static final Object cacheLock = new Object();
    public static final LruMap memoryCache = new LruMap(MEMORY_CACHE_SIZE, 0.75f, true, 0);
    /**
     * Paths already known to have no icon; loadIcon skips these instead of queuing a new load.
     */
    public static final LruMap missingIcons = new LruMap(MISSING_CACHE_SIZE, 0.75f, true, 1);

    /**
     * Binds the view to filePath through the R.id.iv_icon tag and shows the default resource; a
     * null view is ignored.
     */
    public static void setTaggedImage(ImageView imageView, String filePath, int defaultRes) {
        if (imageView == null) return;
        imageView.setTag(R.id.iv_icon, filePath);
        imageView.setImageResource(defaultRes);
    }

    /**
     * Returns the text after the last '/', or the whole path when there is none; "splits/base.apk"
     * gives "base.apk".
     */
    public static String baseName(String path) {
        int slash = path.lastIndexOf('/');
        return slash >= 0 ? path.substring(slash + 1) : path;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Erasure lets a checked exception escape through the unchecked cast; createCacheDir uses
        // this to pass its own Exception upward without declaring it.
        throw (T) thrown;
    }

    /**
     * Copies through 64 KiB buffers and overwrites any existing target; try-with-resources closes
     * all three streams even when a read or write fails.
     */
    public static void copyFile(File source, File target) throws IOException {
        try (InputStream fileInput = new FileInputStream(source);
             BufferedInputStream input = new BufferedInputStream(fileInput, 65536);
             BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(target), 65536)) {
            byte[] buffer = new byte[65536];
            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
        }
    }

    /**
     * Creates a fresh subdirectory under the app cache's apk_icon_cache folder, named from the
     * prefix, the millisecond clock, an underscore and the absolute nanosecond clock. Using both
     * clocks keeps names apart for two calls made in the same millisecond. Any failure, including
     * the mkdirs failures below, reaches the caller as the original throwable.
     */
    public static File createCacheDir(Context context, String prefix) {
        try {
            File cacheRoot = new File(context.getCacheDir(), "apk_icon_cache");
            if (!cacheRoot.exists() && !cacheRoot.mkdirs()) {
                throw new Exception("Unable to create APK icon cache");
            }
            StringBuilder nameBuilder = StringUtils2.startBuilder(prefix);
            nameBuilder.append(System.currentTimeMillis());
            nameBuilder.append("_");
            nameBuilder.append(Math.abs(System.nanoTime()));
            File cacheDir = new File(cacheRoot, nameBuilder.toString());
            if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                throw new Exception("Unable to create APK icon cache");
            }
            return cacheDir;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Deletes children before the directory itself, since File.delete does not remove a non-empty
     * directory. listFiles returns null for an unreadable directory, and delete results are
     * ignored.
     */
    public static void deleteRecursively(File file) {
        if (file != null && file.exists()) {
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

    /**
     * Opens the archive as a zip and copies the entry chosen by findBaseEntry into a new
     * base_*.apk temp file in targetDir. It throws when no .apk entry exists. The caller owns the
     * returned file and its directory.
     */
    public static File extractBaseApk(File packageFile, File targetDir) throws Exception {
        try (ZipFile zipFile = new ZipFile(packageFile)) {
            ZipEntry baseEntry = findBaseEntry(zipFile);
            if (baseEntry == null) {
                throw new Exception("No base APK entry");
            }
            File baseApk = File.createTempFile("base_", ".apk", targetDir);
            try (InputStream entryInput = zipFile.getInputStream(baseEntry);
                 BufferedInputStream input = new BufferedInputStream(entryInput, 65536);
                 BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(baseApk), 65536)) {
                byte[] buffer = new byte[65536];
                while (true) {
                    int read = input.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    output.write(buffer, 0, read);
                }
            }
            return baseApk;
        }
    }

    // Picks the base APK of a split package: the manifest's hint first, then naming conventions.
    public static ZipEntry findBaseEntry(ZipFile zipFile) {
        // Collects every non-directory entry ending in .apk and the first manifest.json at any
        // depth, comparing names in lower case after normalizePath.
        ArrayList<ZipEntry> apkEntries = new ArrayList<>();
        Enumeration<? extends ZipEntry> entries = zipFile.entries();
        ZipEntry result = null;
        ZipEntry manifestEntry = null;
        while (entries.hasMoreElements()) {
            ZipEntry entry = entries.nextElement();
            if (entry != null && !entry.isDirectory()) {
                String entryPath = normalizePath(entry.getName());
                if (!entryPath.isEmpty()) {
                    String lowerCase = entryPath.toLowerCase(Locale.ROOT);
                    if (manifestEntry == null && (lowerCase.equals("manifest.json") || lowerCase.endsWith("/manifest.json"))) {
                        manifestEntry = entry;
                    }
                    if (lowerCase.endsWith(".apk")) {
                        apkEntries.add(entry);
                    }
                }
            }
        }
        // Only the first split whose id is "base" (any case) is used. Its name comes from "file",
        // then "path", then "name", skipping blank values, and is reduced to a base name. The loop
        // stops at that split even if all three are blank.
        String baseApkName = null;
        if (manifestEntry != null) {
            try (InputStream inputStream = zipFile.getInputStream(manifestEntry)) {
                JsonParser parser = new JsonParser();
                ByteArrayOutputStream manifestBytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[65536];
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    manifestBytes.write(buffer, 0, read);
                }
                JsonElement root = parser.parse(manifestBytes.toString("UTF-8"));
                if (root != null && root.isJsonObject()) {
                    JsonElement splitApks = root.getAsJsonObject().get("split_apks");
                    if (splitApks != null && splitApks.isJsonArray()) {
                        for (JsonElement split : splitApks.getAsJsonArray()) {
                            if (split == null || !split.isJsonObject()) {
                                continue;
                            }
                            JsonObject splitObject = split.getAsJsonObject();
                            if (!"base".equalsIgnoreCase(getJsonString(splitObject, "id"))) {
                                continue;
                            }
                            String fileName = getJsonString(splitObject, "file");
                            String pathName = getJsonString(splitObject, "path");
                            String plainName = getJsonString(splitObject, "name");
                            if (fileName == null || fileName.trim().isEmpty()) {
                                if (pathName != null && !pathName.trim().isEmpty()) {
                                    fileName = pathName;
                                } else if (plainName == null || plainName.trim().isEmpty()) {
                                    fileName = null;
                                } else {
                                    fileName = plainName;
                                }
                            }
                            if (fileName != null && !fileName.trim().isEmpty()) {
                                baseApkName = baseName(normalizePath(fileName.trim()));
                            }
                            break;
                        }
                    }
                }
            } catch (Exception ignored) {
                baseApkName = null;
            }
        }
        // The manifest name is matched against entry base names ignoring case, so "Base.APK" in
        // the manifest finds "splits/base.apk".
        if (baseApkName != null) {
            for (ZipEntry entry : apkEntries) {
                if (baseApkName.equalsIgnoreCase(baseName(normalizePath(entry.getName())))) {
                    return entry;
                }
            }
        }
        // Without a manifest match, an entry named base.apk or ending in _base.apk is taken.
        for (ZipEntry entry : apkEntries) {
            String lowerName = baseName(normalizePath(entry.getName())).toLowerCase(Locale.ROOT);
            if ("base.apk".equals(lowerName) || lowerName.endsWith("_base.apk")) {
                return entry;
            }
        }
        // A single .apk entry is taken as the base whatever its name.
        if (apkEntries.size() == 1) {
            return apkEntries.get(0);
        }
        // Otherwise the first entry whose name does not start with "config." is taken. For
        // "config.arm64_v8a.apk" and "app.apk" that is "app.apk". If every name starts with
        // "config.", the first entry is returned, and null is returned when there are no .apk
        // entries.
        for (ZipEntry entry : apkEntries) {
            if (!baseName(normalizePath(entry.getName())).toLowerCase(Locale.ROOT).startsWith("config.")) {
                return entry;
            }
        }
        if (!apkEntries.isEmpty()) {
            result = apkEntries.get(0);
        }
        return result;
    }

    /**
     * Returns the string form of a primitive value, so numbers and booleans come back as text. A
     * missing key, JSON null, an object, an array or a null object all give null.
     */
    public static String getJsonString(JsonObject jsonObject, String key) {
        if (jsonObject != null) {
            JsonElement element = jsonObject.get(key);
            if (element != null && !element.isJsonNull() && element.isJsonPrimitive()) {
                try {
                    return element.getAsString();
                } catch (Exception ignored) {
                    return null;
                }
            }
        }
        return null;
    }

    // Shows the placeholder, then serves the cached icon or loads it in the background.
    public static void loadIcon(ImageView imageView, String path, IconCallback callback) {
        // Placeholder and tag are set before any early exit, so a blank path or a null callback
        // still leaves the generic APK icon showing.
        if (imageView == null) return;
        setTaggedImage(imageView, path, R.drawable.ic_file_apk);
        if (path == null || path.trim().isEmpty() || callback == null) return;
        final Bitmap cachedBitmap;
        // A path in missingIcons but not in memoryCache returns here, leaving the placeholder in
        // place without queuing a load.
        synchronized (cacheLock) {
            cachedBitmap = (Bitmap) memoryCache.get(path);
            if (cachedBitmap == null && missingIcons.containsKey(path)) return;
        }
        if (cachedBitmap != null) {
            imageView.setImageBitmap(cachedBitmap);
            return;
        }
        // The background task receives the application context rather than the view's own context.
        final Context appContext = imageView.getContext().getApplicationContext();
        iconExecutor.execute(new IconLoadTask(callback, appContext, path, imageView, 0));
    }

    /**
     * Turns backslashes into slashes and strips all leading slashes, so "\\dir\\a.apk" becomes
     * "dir/a.apk"; null becomes "".
     */
    public static String normalizePath(String entryName) {
        if (entryName == null) return "";
        String normalizedPath = entryName.replace('\\', '/');
        while (normalizedPath.startsWith("/")) {
            normalizedPath = normalizedPath.substring(1);
        }
        return normalizedPath;
    }

    /**
     * Returns null for a null context, a null file or a missing file. A direct parse is tried
     * first for every name, and the archive fallbacks run only when it yields nothing.
     */
    public static Bitmap loadApkIcon(Context context, File file) {
        if (context == null || file == null || !file.exists()) return null;
        Bitmap directIcon = getPackageIcon(context, file);
        if (directIcon != null) return directIcon;
        final String fileName = file.getName();
        if (fileName == null) return null;
        final String normalizedName = fileName.toLowerCase(Locale.ROOT);
        // For .xapk and .apks the result is the base APK's icon or null; the .apk.1 branch is
        // never reached for these names.
        if (normalizedName.endsWith(".xapk") || normalizedName.endsWith(".apks")) {
            File cacheDir = null;
            try {
                cacheDir = createCacheDir(context, "apk_package_icon_");
                File baseApk = extractBaseApk(file, cacheDir);
                return getPackageIcon(context, baseApk);
            }
            catch (Exception ignored) {}
            finally {
                if (cacheDir != null) deleteRecursively(cacheDir);
            }
            return null;
        }
        final String originalFileName = file.getName();
        // A name ending in .apk.1 is copied to a temporary .apk file, and the icon is read from
        // that copy.
        if (originalFileName != null && originalFileName.toLowerCase(Locale.ROOT).endsWith(".apk.1")) {
            File cacheDir = null;
            try {
                cacheDir = createCacheDir(context, "apk_icon_alias_");
                File aliasCopy = File.createTempFile("apk_icon_alias_", ".apk", cacheDir);
                copyFile(file, aliasCopy);
                return getPackageIcon(context, aliasCopy);
            }
            catch (Exception ignored) {}
            finally {
                if (cacheDir != null) deleteRecursively(cacheDir);
            }
        }
        return null;
    }

    /**
     * Pointing sourceDir and publicSourceDir at the archive lets loadIcon resolve resources from a
     * package that is not installed. Any exception, or a null PackageInfo, gives null.
     */
    public static Bitmap getPackageIcon(Context context, File file) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pkgInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
            ApplicationInfo appInfo = pkgInfo != null ? pkgInfo.applicationInfo : null;
            if (appInfo != null) {
                appInfo.sourceDir = file.getAbsolutePath();
                appInfo.publicSourceDir = file.getAbsolutePath();
                return drawableToBitmap(context, appInfo.loadIcon(pm));
            }
        } catch (Exception ignored) {
            // Package parse failed — fall through to return null
        }
        return null;
    }

    /**
     * Parses the archive in the same way as getPackageIcon but returns its label and versionName.
     * It returns null on any failure.
     */
    public static ApkInfo2 readApkInfo(Context context, File file) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pkgInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), 0);
            ApplicationInfo appInfo = pkgInfo != null ? pkgInfo.applicationInfo : null;
            if (appInfo != null) {
                appInfo.sourceDir = file.getAbsolutePath();
                appInfo.publicSourceDir = file.getAbsolutePath();
                CharSequence labelSequence = pm.getApplicationLabel(appInfo);
                final String label = labelSequence != null ? labelSequence.toString() : null;
                return new ApkInfo2(label, pkgInfo.versionName, 0);
            }
        } catch (Exception ignored) {
            // Info read failed — fall through to return null
        }
        return null;
    }

    public static Bitmap drawableToBitmap(Context context, Drawable drawable) {
        if (drawable == null) return null;
        // The target is 48dp converted to pixels and truncated, so a density of 3.0 gives a
        // 144×144 bitmap.
        final int sizePx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
        final Bitmap bitmap = Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Drawable mutable;
        if (drawable.getConstantState() != null) {
            // Draw a mutable copy so the shared drawable state is left untouched.
            mutable = drawable.getConstantState().newDrawable(context.getResources()).mutate();
        } else {
            mutable = drawable.mutate();
        }
        // The drawable is scaled to fill the whole square, whatever its intrinsic size.
        mutable.setBounds(0, 0, sizePx, sizePx);
        mutable.draw(canvas);
        return bitmap;
    }

}
