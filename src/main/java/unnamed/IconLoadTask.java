package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.evbevan.mixia.R;

import java.io.File;

/**
 * Loads one icon in the background. kind 0 serves ApkIconLoader (APK icons keyed by path), kind 1
 * serves ApkUtils (thumbnails keyed by "thumb:" + path). The bitmap is cached, or the key is
 * recorded as failed, and it is shown only if the view still waits for this key.
 */
public final class IconLoadTask implements Runnable {
    public final IconCallback loader;
    public final Context context;
    public final String key;
    public final ImageView imageView;
    public final int kind;

    public IconLoadTask(IconCallback loader, Context context, String key, ImageView imageView, int kind) {
        this.loader = loader;
        this.context = context;
        this.key = key;
        this.imageView = imageView;
        this.kind = kind;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        File tempDir = null;
        try {
            IconSource source = loader.prepareSource(context);
            if (source != null) {
                File file = (File) source.file;
                tempDir = (File) source.tempDir;
                if (file != null && file.exists()) {
                    if (kind == 0 || ApkUtils.isInstallPackage(file.getName())) {
                        bitmap = ApkIconLoader.loadApkIcon(context, file);
                    } else {
                        bitmap = ApkUtils.loadBitmapSync(context, file);
                    }
                }
            }
        } catch (Exception e) {
            bitmap = null;
        } finally {
            if (tempDir != null) {
                ApkIconLoader.deleteRecursively(tempDir);
            }
        }
        Object lock = kind == 0 ? ApkIconLoader.cacheLock : ApkUtils.lock;
        LruMap cache = kind == 0 ? ApkIconLoader.memoryCache : ApkUtils.memoryCache;
        LruMap failed = kind == 0 ? ApkIconLoader.missingIcons : ApkUtils.failedCache;
        synchronized (lock) {
            if (bitmap != null) {
                cache.put(key, bitmap);
                failed.remove(key);
            } else {
                failed.put(key, Boolean.TRUE);
            }
        }
        if (bitmap == null) {
            return;
        }
        final Bitmap loaded = bitmap;
        Handler handler = kind == 0 ? ApkIconLoader.mainHandler : ApkUtils.mainHandler;
        handler.post(() -> {
            // A recycled row may wait for another key by now.
            if (key.equals(imageView.getTag(R.id.iv_icon))) {
                imageView.setImageBitmap(loaded);
            }
        });
    }
}
