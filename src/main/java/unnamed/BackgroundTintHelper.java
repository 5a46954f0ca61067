/*
 * Applies support background tinting to one view, drawing on three TintInfo sources.
 * loadFromAttributes and setBackgroundResource look up a tint list for the background resource
 * through the shared DrawableManager and store it in backgroundTint. setInternalBackgroundTintList
 * and setSupportBackgroundTintMode write internalBackgroundTint. Each setter ends by calling
 * applySupportBackgroundTint. That method tries the view's own ViewCompat tint (when
 * backgroundTint is set), then internalBackgroundTint, then backgroundTint, and applies the first
 * one found to the current background drawable.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.TintInfo;
import androidx.appcompat.widget.TintTypedArray;
import androidx.core.view.ViewCompat;

import com.evbevan.mixia.R;

import java.util.WeakHashMap;

public final class BackgroundTintHelper {
    /**
     * -1 means no background resource is recorded; resetTint puts it back to -1.
     */
    public int backgroundResId = -1;
    public TintInfo backgroundTint;
    public final DrawableManager drawableManager;
    public TintInfo internalBackgroundTint;
    public final View view;
    /**
     * A scratch object reused by every applySupportBackgroundTint call instead of allocating a new
     * one each time.
     */
    public TintInfo tmpTintInfo;

    public BackgroundTintHelper(View view) {
        this.view = view;
        drawableManager = DrawableManager.getInstance();
    }

    public final void applySupportBackgroundTint() {
        View view = this.view;
        Drawable background = view.getBackground();
        // Nothing is tinted while the view has no background drawable.
        if (background != null) {
            if (backgroundTint != null) {
                if (tmpTintInfo == null) {
                    tmpTintInfo = new TintInfo();
                }
                TintInfo tintInfo = tmpTintInfo;
                // Cleared first so that a tint list or mode found on an earlier call cannot leak
                // into this one.
                tintInfo.mTintList = null;
                tintInfo.mHasTintList = false;
                tintInfo.mTintMode = null;
                tintInfo.mHasTintMode = false;
                WeakHashMap weakHashMap = ViewCompatRegistry.viewProperties;
                ColorStateList viewTintList = ViewCompat.getBackgroundTintList(view);
                if (viewTintList != null) {
                    tintInfo.mHasTintList = true;
                    tintInfo.mTintList = viewTintList;
                }
                PorterDuff.Mode viewTintMode = ViewCompat.getBackgroundTintMode(view);
                if (viewTintMode != null) {
                    tintInfo.mHasTintMode = true;
                    tintInfo.mTintMode = viewTintMode;
                }
                // The view's own ViewCompat tint list or mode wins and ends the method. It is only
                // consulted while backgroundTint is set.
                if (tintInfo.mHasTintList || tintInfo.mHasTintMode) {
                    DrawableManager.applyTint(background, tintInfo, view.getDrawableState());
                    return;
                }
            }
            // Otherwise internalBackgroundTint is used when it exists, and backgroundTint only
            // when it does not.
            TintInfo tintInfo = internalBackgroundTint;
            if (tintInfo != null) {
                DrawableManager.applyTint(background, tintInfo, view.getDrawableState());
                return;
            }
            tintInfo = backgroundTint;
            if (tintInfo != null) {
                DrawableManager.applyTint(background, tintInfo, view.getDrawableState());
            }
        }
    }

    public final ColorStateList getSupportBackgroundTintList() {
        TintInfo tintInfo = backgroundTint;
        return tintInfo != null ? tintInfo.mTintList : null;
    }

    public final void setSupportBackgroundTintList(ColorStateList colorStateList) {
        // A null list discards backgroundTint entirely, rather than keeping an empty TintInfo
        // around.
        if (colorStateList != null) {
            if (backgroundTint == null) {
                backgroundTint = new TintInfo();
            }
            TintInfo tintInfo = backgroundTint;
            tintInfo.mTintList = colorStateList;
            tintInfo.mHasTintList = true;
        } else {
            backgroundTint = null;
        }
        applySupportBackgroundTint();
    }

    public final PorterDuff.Mode getSupportBackgroundTintMode() {
        // The mode is read from internalBackgroundTint, while the tint list getter reads
        // backgroundTint; the mode setter below writes the same object as this getter.
        TintInfo tintInfo = internalBackgroundTint;
        return tintInfo != null ? tintInfo.mTintMode : null;
    }

    public final void setSupportBackgroundTintMode(PorterDuff.Mode mode) {
        if (internalBackgroundTint == null) {
            internalBackgroundTint = new TintInfo();
        }
        TintInfo tintInfo = internalBackgroundTint;
        tintInfo.mTintMode = mode;
        tintInfo.mHasTintMode = true;
        applySupportBackgroundTint();
    }

    public final void loadFromAttributes(AttributeSet attributeSet, int i) {
        ColorStateList tintList;
        View view = this.view;
        Context context = view.getContext();
        int[] attrs = R.styleable.ViewBackgroundHelper;
        // Attribute index 0 is the background resource, 1 the tint list and 2 the tint mode.
        TintTypedArray tintArray = TintTypedArray.obtainStyledAttributes(context, attributeSet, attrs, i, 0);
        TypedArray typedArray = tintArray.getWrappedTypeArray();
        ViewCompat.saveAttributeDataForStyleable(view, view.getContext(), attrs, attributeSet, typedArray, i, 0);
        try {
            if (typedArray.hasValue(0)) {
                this.backgroundResId = typedArray.getResourceId(0, -1);
                DrawableManager drawableManager = this.drawableManager;
                Context context2 = view.getContext();
                int resId = this.backgroundResId;
                // Tint lists are looked up under the DrawableManager's lock. The result is applied
                // only when the resource has one, so an existing backgroundTint is kept otherwise.
                synchronized (drawableManager) {
                    tintList = drawableManager.resourceManager.getTintList(context2, resId);
                }
                if (tintList != null) {
                    setSupportBackgroundTintList(tintList);
                }
            }
            if (typedArray.hasValue(1)) {
                ViewCompat.setBackgroundTintList(view, tintArray.getColorStateList(1));
            }
            if (typedArray.hasValue(2)) {
                // A missing or unknown mode value is parsed with default -1 and fallback null.
                ViewCompat.setBackgroundTintMode(view, ColorPalette.parseTintMode(typedArray.getInt(2, -1), null));
            }
        } finally {
            // Recycled in finally, so the typed array is released even if a lookup above throws.
            tintArray.recycle();
        }
    }

    public final void resetTint() {
        // The recorded resource id and backgroundTint are cleared, but internalBackgroundTint is
        // kept.
        backgroundResId = -1;
        setSupportBackgroundTintList(null);
        applySupportBackgroundTint();
    }

    public final void setBackgroundResource(int i) {
        ColorStateList tintList;
        backgroundResId = i;
        DrawableManager drawableManager = this.drawableManager;
        // Without a DrawableManager, the tint list is null and backgroundTint is cleared.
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
        // Even a null list marks mHasTintList and keeps internalBackgroundTint non-null, so it
        // still takes precedence over backgroundTint when applying.
        if (internalBackgroundTint == null) {
            internalBackgroundTint = new TintInfo();
        }
        TintInfo tintInfo = internalBackgroundTint;
        tintInfo.mTintList = colorStateList;
        tintInfo.mHasTintList = true;
        applySupportBackgroundTint();
    }
}
