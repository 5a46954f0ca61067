/*
 * Sorts file names into numbered categories by suffix and puts a matching icon into an ImageView.
 * getFileCategory maps a name to a value from 1 to 14. loadIcon and loadFileIcon then send images
 * and videos to thumbnail loading, install packages to ApkIconLoader, and every other category to
 * a static drawable through iconForType and setIcon. loadIcon reads memoryCache and failedCache
 * together under lock and hands cache misses to the two-thread executor. The view tag R.id.iv_icon
 * holds the key of the view's current thumbnail request, or null. cancelLoad runs before a view is
 * given a new icon, so an earlier Glide request cannot replace it later.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.FutureTarget;
import com.evbevan.mixia.R;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 文件类型与图标工具类 */
public abstract class ApkUtils {

    // ================= 成员 =================

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    /** 图标加载线程池 */
    public static final ExecutorService executor = Executors.newFixedThreadPool(2, new NamedThreadFactory(2));

    /** 全局锁 */
    public static final Object lock = new Object();

    /** 内存缓存，LRU 策略 */
    public static final LruMap memoryCache = new LruMap(96, 0.75F, true, 2);

    /** 失败缓存 */
    public static final LruMap failedCache = new LruMap(128, 0.75F, true, 3);

    // ================= 文件后缀列表 =================

    /** 多后缀压缩包后缀列表 */
    public static final String[] compoundArchiveSuffixes = {".tar.gz", ".tar.bz2", ".tar.xz", ".tar.zst", ".tar.zstd", ".tgz", ".tbz2", ".tbz", ".txz", ".tzst"};

    /** 压缩包后缀列表 */
    public static final String[] archiveSuffixes = {".7z", ".zip", ".rar", ".mxa", ".tar", ".gz", ".bz2", ".xz", ".zst", ".zstd", ".lz4", ".iso", ".cab", ".lzh", ".arj", ".wim"};

    /** 图片文件后缀列表 */
    public static final String[] imageSuffixes = {".jpg", ".jpeg", ".png", ".webp", ".gif", ".bmp", ".svg", ".avif", ".ico"};

    /** 视频文件后缀列表 */
    public static final String[] videoSuffixes = {".mp4", ".mkv", ".avi", ".mov", ".webm", ".flv", ".3gp", ".m4v"};

    /** 文档文件后缀列表 */
    public static final String[] documentSuffixes = {".pdf", ".doc", ".docx", ".txt", ".md", ".rtf"};

    /** 表格文件后缀列表 */
    public static final String[] spreadsheetSuffixes = {".xls", ".xlsx", ".csv"};

    /** 演示文件后缀列表 */
    public static final String[] presentationSuffixes = {".ppt", ".pptx"};

    /** 音频文件后缀列表 */
    public static final String[] audioSuffixes = {".mp3", ".wav", ".flac", ".aac", ".m4a", ".ogg"};

    /** 代码或文本文件后缀列表 */
    public static final String[] codeSuffixes = {".java", ".kt", ".xml", ".json", ".html", ".css", ".js", ".ts", ".php", ".py", ".c", ".cpp", ".h"};

    /** 数据库或日志文件后缀列表 */
    public static final String[] databaseSuffixes = {".db", ".sqlite", ".sql", ".log"};

    /** 字体文件后缀列表 */
    public static final String[] fontSuffixes = {".ttf", ".otf", ".woff", ".woff2"};

    /** 证书或密钥文件后缀列表 */
    public static final String[] certificateSuffixes = {".pem", ".crt", ".cer", ".key", ".p12"};

    // ================= 加载图标 =================

    /**
     * 加载文件图标
     *
     * @param imageView 显示图标的ImageView
     * @param fileName 文件名，用于判断文件类型
     * @param path 文件路径
     * @param loader 图标加载器
     */
    public static void loadIcon(ImageView imageView, String fileName, String path, IconLoaderTask loader) {
        // The category depends only on fileName; for example "clip.MP4" gives 5. path serves as
        // the thumbnail key below and is passed on unchanged for install packages.
        int type = getFileCategory(fileName);

        // 4、5：图片和视频；1、2：安装包
        switch (type) {
            case 4:
            case 5:
                // Only this branch checks the view itself; a null view ends the call before any
                // tag or cache work.
                if (imageView == null) {
                    return;
                }
                // Any Glide load still running for this (possibly recycled) view is cleared before
                // the placeholder goes in.
                cancelLoad(imageView);
                // A null or blank path gives no key, so the view keeps only the placeholder;
                // otherwise "/a/b.jpg" becomes "thumb:/a/b.jpg".
                String key = (path != null && !path.trim().isEmpty()) ? "thumb:".concat(path) : null;
                // The tag records the key this view is now bound to, replacing any key left from
                // an earlier binding.
                imageView.setTag(R.id.iv_icon, key);
                imageView.setImageResource(R.drawable.ic_file);

                if (key != null && loader != null) {
                    Bitmap cached;
                    // Both caches are read under the same lock, so the memory lookup and the
                    // failure check see one consistent state. A key in failedCache with no cached
                    // bitmap returns here and leaves the placeholder, so a thumbnail that failed
                    // is not retried on each bind.
                    synchronized (lock) {
                        cached = (Bitmap) memoryCache.get(key);
                        if (cached == null && failedCache.containsKey(key)) {
                            return;
                        }
                    }
                    // The bitmap is set outside the lock, so view work does not hold up other
                    // cache users.
                    if (cached != null) {
                        imageView.setImageBitmap(cached);
                    } else {
                        // The background task gets the application context rather than the view's
                        // own context, together with the key and the view.
                        Context app = imageView.getContext().getApplicationContext();
                        executor.execute(new IconLoadTask(loader, app, key, imageView, 1));
                    }
                }
                break;
            // Single APKs (1) and split packages (2) both go to ApkIconLoader with the raw path as
            // given.
            case 1:
            case 2:
                cancelLoad(imageView);
                ApkIconLoader.loadIcon(imageView, path, loader);
                break;
            // Archives (3) and categories 6 to 14 get a static drawable. setIcon also clears the
            // tag and any pending load.
            default:
                setIcon(imageView, iconForType(type));
        }
    }

    /**
     * 加载文件图标
     *
     * @param imageView 显示图标的ImageView
     * @param file 文件对象
     */
    public static void loadFileIcon(ImageView imageView, File file) {
        // A null file shows the generic icon instead of failing on getName.
        if (file == null) {
            setIcon(imageView, R.drawable.ic_file);
            return;
        }
        int type = getFileCategory(file.getName());
        switch (type) {
            case 4:
            case 5:
                // Images and videos go straight to Glide with the File as model, without the
                // memory and failure caches used by loadIcon.
                loadModel(imageView, file);
                break;
            case 1:
            case 2:
                cancelLoad(imageView);
                // The key joins the absolute path, length and lastModified, so a file replaced in
                // place gets a new key. For example, "/d/a.apk" with length 10 and lastModified 5
                // gives "file:/d/a.apk:10:5".
                ApkIconLoader.loadIcon(imageView,
                        "file:" + file.getAbsolutePath() + ":" + file.length() + ":" + file.lastModified(),
                        new FileIconLoader(file));
                break;
            default:
                setIcon(imageView, iconForType(type));
                break;
        }
    }

    // ================= 工具方法 =================

    /**
     * 设置图标资源
     *
     * @param imageView 显示图标的ImageView
     * @param res 图标资源ID
     */
    public static void setIcon(ImageView imageView, int res) {
        if (imageView == null) return;
        // Clearing first stops a pending Glide result from overwriting the static icon afterwards.
        // The null tag marks the view as having no thumbnail key.
        cancelLoad(imageView);
        imageView.setTag(R.id.iv_icon, null);
        imageView.setImageResource(res);
    }

    /**
     * 取消加载图标
     *
     * @param imageView 显示图标的ImageView
     */
    public static void cancelLoad(ImageView imageView) {
        if (imageView == null) return;
        // Glide.with can throw, for instance for a view whose activity is already destroyed. Any
        // exception is dropped so that clearing cannot break icon binding.
        try {
            com.bumptech.glide.Glide.with(imageView).clear(imageView);
        } catch (Exception ignored) {
        }
    }

    /** 判断文件名是否以指定后缀列表结尾 */
    public static boolean endsWithAny(String lowerName, String[] suffixes) {
        // All suffixes are lowercase, so the caller must pass a lowercased name; "A.ZIP" only
        // matches once lowered. An empty array gives false.
        for (String suffix : suffixes) {
            if (lowerName.endsWith(suffix)) return true;
        }
        return false;
    }

    /**
     * The switch runs on StringUtils2.ordinal(type), not on type itself. Type 0 and every
     * unmatched ordinal fall back to ic_file.
     */
    public static int iconForType(int type) {
        if (type != 0) {
            switch (StringUtils2.ordinal(type)) {
                case 0:
                case 1:
                    return R.drawable.ic_file_apk;
                case 2:
                    return R.drawable.ic_file_archive;
                case 5:
                    return R.drawable.ic_file_document;
                case 6:
                    return R.drawable.ic_file_spreadsheet;
                case 7:
                    return R.drawable.ic_file_presentation;
                case 8:
                    return R.drawable.ic_file_audio;
                case 9:
                    return R.drawable.ic_file_code;
                case 10:
                    return R.drawable.ic_file_data;
                case 11:
                    return R.drawable.ic_file_font;
                case 12:
                    return R.drawable.ic_file_certificate;
                default:
                    break;
            }
        }
        return R.drawable.ic_file;
    }

    /**
     * 检查是否为安装包（APK、APKS、XAPK）
     *
     * @param name 文件名
     * @return 是否为安装包
     */
    public static boolean isInstallPackage(String name) {
        // A null name becomes "", so the result is false rather than an exception.
        String lowerName = (name == null) ? "" : name.toLowerCase(Locale.getDefault());
        // ".apks" and ".xapk" do not end with ".apk", so they need their own checks.
        return isApk(lowerName) || lowerName.endsWith(".apks") || lowerName.endsWith(".xapk");
    }

    /**
     * 检查是否为APK
     *
     * @param name 文件名
     * @return 是否为APK
     */
    public static boolean isApk(final String name) {
        String lowerName = (name == null) ? "" : name.toLowerCase(Locale.getDefault());
        // A trailing ".1", as in "app.apk.1", still counts as an APK.
        return lowerName.endsWith(".apk") || lowerName.endsWith(".apk.1");
    }

    /** Glide 加载模型 */
    public static void loadModel(ImageView imageView, Comparable model) {
        if (imageView == null) return;
        if (model == null) {
            setIcon(imageView, R.drawable.ic_file);
            return;
        }
        // The tag is cleared because this Glide path keeps no thumbnail key.
        imageView.setTag(R.id.iv_icon, null);

        RequestManager requestManager = com.bumptech.glide.Glide.with(imageView);
        RequestBuilder<Drawable> request = requestManager.as(Drawable.class).load(model);
        // The image is center-cropped, uses ic_file as both placeholder and error image, and is
        // shown without a transition animation.
        request.transform(new CenterCrop()).placeholder(R.drawable.ic_file).error(R.drawable.ic_file).dontAnimate().into(imageView);
    }

    /**
     * 同步加载 Bitmap
     *
     * @param context Context
     * @param file    文件
     * @return Bitmap
     */
    public static Bitmap loadBitmapSync(Context context, File file) {
        FutureTarget<Bitmap> target = null;
        try {
            // The 48dp size is converted to pixels; at density 2.0 it is 96, so a 96×96
            // center-cropped bitmap is requested.
            final int sizePx = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());

            RequestManager requestManager = com.bumptech.glide.Glide.with(context);
            RequestBuilder<Bitmap> request = requestManager.asBitmap().load(file);
            RequestBuilder<Bitmap> croppedRequest = request.transform(new CenterCrop());
            FutureTarget<Bitmap> futureTarget = croppedRequest.submit(sizePx, sizePx);
            target = futureTarget;
            // get() blocks the calling thread until Glide finishes or fails.
            return target.get();
        } catch (Exception e) {
            // Any failure, including interruption or a load error, returns null instead of
            // throwing.
            return null;
        } finally {
            // target is set only once submit has returned, and the request is cleared on both the
            // success path and the failure path.
            if (target != null) {
                com.bumptech.glide.Glide.with(context).clear(target);
            }
        }
    }

    // ================= 获取文件类型 =================

    /**
     * 获取文件分类
     *
     * @param fileName 文件名
     * @return 类型：1 APK，2 APKS/XAPK，3 压缩包，4 图片，5 视频，6 文档，7 表格，8 演示，
     *         9 音频，10 代码，11 数据，12 字体，13 证书，14 其他
     */
    public static int getFileCategory(final String fileName) {
        // Lowercasing uses Locale.ROOT; null and empty names both give 14.
        String name = (fileName == null) ? "" : fileName.toLowerCase(Locale.ROOT);
        if (name.isEmpty()) return 14;

        // APK
        if (isApk(name)) return 1;
        // This is checked after isApk, so "x.apk" gives 1 and "x.xapk" gives 2.
        if (name.endsWith(".apks") || name.endsWith(".xapk")) return 2;

        // 优先检测多后缀压缩格式
        String lowerCaseName = name.toLowerCase(Locale.getDefault());
        // Archives are tested before every other list. ArchiveVolumeUtils.parseName also catches
        // volume names that no suffix list covers. For example, "backup.tar.gz" gives 3 before any
        // later check runs.
        if (!lowerCaseName.isEmpty() && (endsWithAny(lowerCaseName, compoundArchiveSuffixes) ||
                endsWithAny(lowerCaseName, archiveSuffixes)     ||
                ArchiveVolumeUtils.parseName(lowerCaseName) != null)) {
            return 3;
        }

        // 简单后缀名判断文件类型
        if (endsWithAny(name, imageSuffixes)) return 4;
        // The first matching list in this fixed order wins. For example, "notes.md" gives 6,
        // "main.kt" gives 10 and "x.unknown" falls through to 14.
        if (endsWithAny(name, videoSuffixes)) return 5;
        if (endsWithAny(name, documentSuffixes)) return 6;
        if (endsWithAny(name, spreadsheetSuffixes)) return 7;
        if (endsWithAny(name, presentationSuffixes)) return 8;
        if (endsWithAny(name, audioSuffixes)) return 9;
        if (endsWithAny(name, codeSuffixes)) return 10;
        if (endsWithAny(name, databaseSuffixes)) return 11;
        if (endsWithAny(name, fontSuffixes)) return 12;
        if (endsWithAny(name, certificateSuffixes)) return 13;

        // 未识别的为未知类型
        return 14;
    }

}
