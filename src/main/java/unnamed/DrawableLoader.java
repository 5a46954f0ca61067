/*
 * A process-wide singleton. It loads drawables through AppCompatResources and looks up tint lists
 * through the hooks, caching each tint it finds by context and resource id. Every instance method
 * is synchronized on the singleton. Until setHooks has been called, getTintList can only return
 * tints already in the cache.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.ResourceManagerInternal;

import java.util.WeakHashMap;

/**
 * The drawable and tint loader of the copied AppCompat drawable manager: drawables come from
 * AppCompat's resources, tint lists from the hooks (FileLookupTask's tables), cached per context.
 */
public final class DrawableLoader {
    public static final PorterDuff.Mode DEFAULT_TINT_MODE = PorterDuff.Mode.SRC_IN;
    private static DrawableLoader instance;

    private FileLookupTask hooks;
    /**
     * Weak keys let a context be collected together with its cached tints; each context maps
     * resource ids to tint lists.
     */
    private final WeakHashMap<Context, SparseArray<ColorStateList>> tintLists = new WeakHashMap<>();

    public static synchronized DrawableLoader getInstance() {
        if (instance == null) {
            instance = new DrawableLoader();
        }
        return instance;
    }

    public synchronized void setHooks(FileLookupTask hooks) {
        this.hooks = hooks;
    }

    public synchronized Drawable getDrawable(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }

    public synchronized ColorStateList getTintList(Context context, int resId) {
        SparseArray<ColorStateList> cache = tintLists.get(context);
        ColorStateList tint = cache != null ? cache.get(resId) : null;
        // Only non-null tints are cached, so a resource with no tint asks the hooks again on every
        // call.
        if (tint == null && hooks != null) {
            tint = hooks.getTintForResource(context, resId);
            if (tint != null) {
                // The per-context array is created lazily, on the first tint found for that
                // context.
                if (cache == null) {
                    cache = new SparseArray<>();
                    tintLists.put(context, cache);
                }
                cache.put(resId, tint);
            }
        }
        return tint;
    }

    /**
     * Static, so it does not take the instance lock.
     */
    public static PorterDuffColorFilter createTintFilter(int color, PorterDuff.Mode mode) {
        return ResourceManagerInternal.getPorterDuffColorFilter(color, mode);
    }
}
