package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.WeakHashMap;

/**
 * Holds two tint sources for a view's background, backgroundTint and internalBackgroundTint, and
 * reapplies them whenever either changes.
 */
public final class BackgroundTintHelper {
    public int backgroundResId = -1;
    public TintInfo backgroundTint;
    public final DrawableManager drawableManager;
    public TintInfo internalBackgroundTint;
    public final View view;
    public TintInfo tmpTintInfo;

    public BackgroundTintHelper(View view) {
        this.view = view;
        drawableManager = DrawableManager.getInstance();
    }

    public final void applySupportBackgroundTint() {
        View view = this.view;
        Drawable background = view.getBackground();
        if (background != null) {
            if (backgroundTint != null) {
                // tmpTintInfo is reused across calls and cleared first, so values from an earlier
                // call never leak in.
                if (tmpTintInfo == null) {
                    tmpTintInfo = new TintInfo();
                }
                TintInfo tintInfo = tmpTintInfo;
                tintInfo.tintList = null;
                tintInfo.hasTintList = false;
                tintInfo.tintMode = null;
                tintInfo.hasTintMode = false;
                WeakHashMap weakHashMap = ViewCompat.tags;
                // While backgroundTint is set, a tint list or mode set on the view itself wins;
                // otherwise internalBackgroundTint comes next and backgroundTint last.
                ColorStateList viewTintList = ViewCompatApi21.getBackgroundTintList(view);
                if (viewTintList != null) {
                    tintInfo.hasTintList = true;
                    tintInfo.tintList = viewTintList;
                }
                PorterDuff.Mode viewTintMode = ViewCompatApi21.getBackgroundTintMode(view);
                if (viewTintMode != null) {
                    tintInfo.hasTintMode = true;
                    tintInfo.tintMode = viewTintMode;
                }
                // With no view-level list or mode, control falls through to the stored tints.
                if (tintInfo.hasTintList || tintInfo.hasTintMode) {
                    DrawableManager.applyTint((Drawable) background, (TintInfo) tintInfo, view.getDrawableState());
                    return;
                }
            }
            TintInfo tintInfo = internalBackgroundTint;
            if (tintInfo != null) {
                DrawableManager.applyTint((Drawable) background, (TintInfo) tintInfo, view.getDrawableState());
                return;
            }
            tintInfo = backgroundTint;
            if (tintInfo != null) {
                DrawableManager.applyTint((Drawable) background, (TintInfo) tintInfo, view.getDrawableState());
            }
        }
    }

    public final ColorStateList getSupportBackgroundTintList() {
        TintInfo tintInfo = internalBackgroundTint;
        return tintInfo != null ? tintInfo.tintList : null;
    }

    /**
     * A null list drops backgroundTint entirely rather than keeping an empty entry.
     */
    public final void setSupportBackgroundTintList(ColorStateList colorStateList) {
        if (colorStateList != null) {
            if (backgroundTint == null) {
                backgroundTint = new TintInfo();
            }
            TintInfo tintInfo = backgroundTint;
            tintInfo.tintList = colorStateList;
            tintInfo.hasTintList = true;
        } else {
            backgroundTint = null;
        }
        applySupportBackgroundTint();
    }

    public final PorterDuff.Mode getSupportBackgroundTintMode() {
        TintInfo tintInfo = internalBackgroundTint;
        return tintInfo != null ? tintInfo.tintMode : null;
    }

    public final void setSupportBackgroundTintMode(PorterDuff.Mode mode) {
        // A null mode still sets hasTintMode.
        if (internalBackgroundTint == null) {
            internalBackgroundTint = new TintInfo();
        }
        TintInfo tintInfo = internalBackgroundTint;
        tintInfo.tintMode = mode;
        tintInfo.hasTintMode = true;
        applySupportBackgroundTint();
    }

    public final void loadFromAttributes(AttributeSet attributeSet, int i) {
        ColorStateList tintList;
        View view = this.view;
        Context context = view.getContext();
        int[] attrs = StyleableAttrs.BACKGROUND_TINT;
        // Indices 0, 1 and 2 follow the order of StyleableAttrs.BACKGROUND_TINT.
        LoadResult tintArray = LoadResult.obtain(context, attributeSet, attrs, i);
        TypedArray typedArray = (TypedArray) tintArray.array;
        ViewCompat.saveAttributeData(view, view.getContext(), attrs, attributeSet, (TypedArray) tintArray.array, i);
        try {
            if (typedArray.hasValue(0)) {
                this.backgroundResId = typedArray.getResourceId(0, -1);
                DrawableManager drawableManager = this.drawableManager;
                Context context2 = view.getContext();
                int resId = this.backgroundResId;
                // Tint list lookups go through drawableManager's lock, here and in
                // setBackgroundResource.
                synchronized (drawableManager) {
                    tintList = drawableManager.resourceManager.getTintList(context2, resId);
                }
                if (tintList != null) {
                    setSupportBackgroundTintList(tintList);
                }
            }
            if (typedArray.hasValue(1)) {
                ViewCompatApi21.setBackgroundTintList(view, tintArray.getColorStateList(1));
            }
            if (typedArray.hasValue(2)) {
                ViewCompatApi21.setBackgroundTintMode(view, ColorPalette.parseTintMode(typedArray.getInt(2, -1), null));
            }
        } finally {
            // Recycled in finally, so the array is returned even when reading an attribute throws.
            tintArray.recycle();
        }
    }

    public final void resetTint() {
        // -1 means no background resource is known.
        backgroundResId = -1;
        setSupportBackgroundTintList(null);
        applySupportBackgroundTint();
    }

    public final void setBackgroundResource(int i) {
        ColorStateList tintList;
        backgroundResId = i;
        DrawableManager drawableManager = this.drawableManager;
        // Without a DrawableManager, tintList is null, which clears backgroundTint.
        if (drawableManager != null) {
            Context context = view.getContext();
            synchronized (drawableManager) {
                tintList = drawableManager.resourceManager.getTintList(context, i);
            }
        } else {
            tintList = null;
        }
        setSupportBackgroundTintList(tintList);
        applySupportBackgroundTint();
    }

    public final void setInternalBackgroundTintList(ColorStateList colorStateList) {
        if (internalBackgroundTint == null) {
            internalBackgroundTint = new TintInfo();
        }
        TintInfo tintInfo = internalBackgroundTint;
        // A null list still sets hasTintList, so the internal tint entry stays in place.
        tintInfo.tintList = colorStateList;
        tintInfo.hasTintList = true;
        applySupportBackgroundTint();
    }
}
