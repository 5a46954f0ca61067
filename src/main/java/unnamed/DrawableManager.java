/*
 * Process-wide holder around DrawableLoader. The lazily created singleton fetches drawables and
 * builds tint filters through the loader. applyTint applies a TintInfo's tint list and mode to a
 * drawable as a color filter. initialize creates the instance once and installs a FileLookupTask
 * as the loader's hooks; getInstance calls it on first use, and both hold the class lock.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;

import androidx.appcompat.widget.TintInfo;

public final class DrawableManager {
    public static DrawableManager instance;
    public static final PorterDuff.Mode DEFAULT_MODE = PorterDuff.Mode.SRC_IN;
    public DrawableLoader resourceManager;

    public static synchronized DrawableManager getInstance() {
        if (instance == null) {
            initialize();
        }
        return instance;
    }

    public final synchronized Drawable getCachedDrawable(Context context, int resId) {
        return this.resourceManager.getDrawable(context, resId);
    }

    /**
     * Static and synchronized on the class, so building a filter is serialized with
     * initialization.
     */
    public static synchronized PorterDuffColorFilter getPorterDuffColorFilter(int color, PorterDuff.Mode mode) {
        return DrawableLoader.createTintFilter(color, mode);
    }

    public static synchronized void initialize() {
        if (instance == null) {
            instance = new DrawableManager();
            instance.resourceManager = DrawableLoader.getInstance();
            instance.resourceManager.setHooks(new FileLookupTask());
        }
    }

    /**
     * Changes a drawable only when mutate returns that same drawable; if mutate gives a new
     * instance, nothing is changed. The color is taken from the tint list for the given stateSet
     * and falls back to 0 when no state matches.
     */
    public static void applyTint(Drawable drawable, TintInfo tintInfo, int[] stateSet) {
        PorterDuff.Mode defaultMode = DrawableLoader.DEFAULT_TINT_MODE;
        int[] state = drawable.getState();
        int[] paletteStates = ColorPalette.STATE_SET;
        if (drawable.mutate() == drawable) {
            if (drawable instanceof LayerDrawable) {
                if (drawable.isStateful()) {
                    // Reset and restore the state so the layers pick it up again.
                    drawable.setState(new int[0]);
                    drawable.setState(state);
                }
            }
            // With both mHasTintList and mHasTintMode false the filter is cleared. A missing color list also leaves the
            // filter null, which clears it as well.
            if (!tintInfo.mHasTintList && !tintInfo.mHasTintMode) {
                drawable.clearColorFilter();
            } else {
                PorterDuffColorFilter porterDuffColorFilter = null;
                ColorStateList colorStateList = tintInfo.mHasTintList ? tintInfo.mTintList : null;
                // When mHasTintMode is false the default tint mode is used instead of mTintMode.
                PorterDuff.Mode mode = tintInfo.mHasTintMode ? tintInfo.mTintMode : DrawableLoader.DEFAULT_TINT_MODE;
                if (colorStateList != null && mode != null) {
                    porterDuffColorFilter = DrawableLoader.createTintFilter(colorStateList.getColorForState(stateSet, 0), mode);
                }
                drawable.setColorFilter(porterDuffColorFilter);
            }
            // On API 23 and below the drawable is invalidated explicitly after its filter changes.
            if (Build.VERSION.SDK_INT <= 23) {
                drawable.invalidateSelf();
            }
        }
    }
}
