/*
 * Reads a text appearance style into fields, then applies it to a TextPaint, resolving the
 * typeface in stages. resolveTypeface gives a fallback from the family name or the typeface index.
 * loadTypeface adds a synchronous lookup of the font resource, and loadFontAsync starts an
 * asynchronous one when the font is not cached. Once resolved is set, loadTypeface returns the
 * stored typeface without loading it again.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import androidx.core.content.res.ResourcesCompat;

/**
 * Text style attributes read from a text appearance resource, with lazy font loading.
 */
public final class TextAppearance {
    public final String familyName;

    public final float shadowDy;
    public final float shadowDx;
    public final float shadowRadius;
    public final int fontId;
    public final ColorStateList shadowColor;
    public float textSize;
    public final float letterSpacing;
    public final boolean hasLetterSpacing;
    public final ColorStateList textColor;
    public final int textStyle;
    public final int typefaceIndex;
    public Typeface typeface;
    /**
     * Set once the typeface is settled: loaded, failed, or with no font id to load.
     */
    public boolean resolved = false;

    public TextAppearance(Context context, int i) {
        // The indexes below are positions within MaterialAttrIds.viewAttrs, not attribute ids.
        TypedArray typedArray = context.obtainStyledAttributes(i, MaterialAttrIds.viewAttrs);
        this.textSize = typedArray.getDimension(0, 0.0F);
        this.textColor = ColorResources.getColorStateList(context, typedArray, 3);
        ColorResources.getColorStateList(context, typedArray, 4);
        ColorResources.getColorStateList(context, typedArray, 5);
        this.textStyle = typedArray.getInt(2, 0);
        this.typefaceIndex = typedArray.getInt(1, 1);
        // The font comes from index 12 when that attribute is set, otherwise from index 10. The
        // same index supplies both the resource id and the family name string.
        int i2 = 12;
        if (!typedArray.hasValue(12)) {
            i2 = 10;
        }
        this.fontId = typedArray.getResourceId(i2, 0);
        this.familyName = typedArray.getString(i2);
        typedArray.getBoolean(14, false);
        this.shadowColor = ColorResources.getColorStateList(context, typedArray, 6);
        this.shadowDx = typedArray.getFloat(7, 0.0F);
        this.shadowDy = typedArray.getFloat(8, 0.0F);
        this.shadowRadius = typedArray.getFloat(9, 0.0F);
        typedArray.recycle();
        int[] iArr = MaterialAttrIds.progressAttrs;
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(i, iArr);
        // Read from a second attribute set. It is applied only when present, so an unset value
        // leaves the paint's letter spacing as it was.
        this.hasLetterSpacing = obtainStyledAttributes.hasValue(0);
        this.letterSpacing = obtainStyledAttributes.getFloat(0, 0.0F);
        obtainStyledAttributes.recycle();
    }

    /**
     * Only fills in a missing typeface, and an existing one is kept. It tries the family name
     * first, then the typeface index (1 sans serif, 2 serif, 3 monospace, anything else default),
     * applying textStyle either way.
     */
    public final void resolveTypeface() {
        String str;
        Typeface typeface2 = this.typeface;
        int i = this.textStyle;
        if (typeface2 == null && (str = this.familyName) != null) {
            this.typeface = Typeface.create(str, i);
        }
        if (this.typeface == null) {
            int i2 = this.typefaceIndex;
            if (i2 == 1) {
                this.typeface = Typeface.SANS_SERIF;
            } else if (i2 == 2) {
                this.typeface = Typeface.SERIF;
            } else if (i2 != 3) {
                this.typeface = Typeface.DEFAULT;
            } else {
                this.typeface = Typeface.MONOSPACE;
            }
            this.typeface = Typeface.create(this.typeface, i);
        }
    }

    public final Typeface loadTypeface(Context context) {
        if (resolved) {
            return this.typeface;
        }
        // Restricted contexts skip the resource lookup. Any exception from the lookup is
        // swallowed, so the fallback below still runs.
        if (!context.isRestricted()) {
            try {
                Typeface typeface3 = ResourcesCompat.getFont(context, this.fontId);
                this.typeface = typeface3;
                if (typeface3 != null) {
                    this.typeface = Typeface.create(typeface3, this.textStyle);
                }
            } catch (Exception unused) {
            }
        }
        // Fills in a fallback if the resource gave none, then marks the result final even when it
        // came from the fallback.
        resolveTypeface();
        this.resolved = true;
        return this.typeface;
    }

    /**
     * Hands the typeface to the callback at once when it is already settled. Otherwise it starts
     * an asynchronous lookup that reports through FontCallbackProxy.
     */
    public final void loadFontAsync(Context context, ApkInstallUtils apkInstallUtils) {
        if (isFontResourceAvailable(context)) {
            loadTypeface(context);
        } else {
            resolveTypeface();
        }
        // With no font id there is nothing to load, so the typeface resolved above is final.
        int i = this.fontId;
        if (i == 0) {
            this.resolved = true;
        }
        if (this.resolved) {
            apkInstallUtils.applyTypeface(this.typeface, true);
            return;
        }
        try {
            FontCallbackProxy callbackProxy = new FontCallbackProxy(this, apkInstallUtils);
            // A restricted context reports failure code -4 to the proxy without trying the lookup.
            if (context.isRestricted()) {
                callbackProxy.onFontRetrievalFailed(-4);
            } else {
                ResourcesCompat.getFont(context, i, new TypedValue(), 0, callbackProxy);
            }
        } catch (Resources.NotFoundException unused) {
            this.resolved = true;
            apkInstallUtils.setThemeRes(1);
        } catch (Exception e) {
            this.resolved = true;
            apkInstallUtils.setThemeRes(-3);
        }
    }

    /**
     * True only when fontId is non-zero, the context is not restricted, and the cached font
     * lookup returns a typeface.
     */
    public final boolean isFontResourceAvailable(Context context) {
        int i = this.fontId;
        if (i == 0) {
            return false;
        }
        if (context.isRestricted()) {
            return false;
        }
        Typeface c5 = ResourcesCompat.getCachedFont(context, i);
        if (c5 != null) {
            return true;
        }
        return false;
    }

    /**
     * A null textColor falls back to opaque black (-16777216, that is 0xFF000000), and a null
     * shadowColor falls back to transparent 0. Otherwise each colour is chosen for the paint's
     * drawable state.
     */
    public final void applyToPaint(Context context, TextPaint textPaint, ApkInstallUtils apkInstallUtils) {
        applyDeferred(context, textPaint, apkInstallUtils);
        ColorStateList colorStateList = this.textColor;
        textPaint.setColor(colorStateList != null ? colorStateList.getColorForState(textPaint.drawableState, colorStateList.getDefaultColor()) : -16777216);
        ColorStateList colorStateList2 = this.shadowColor;
        textPaint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, colorStateList2 != null ? colorStateList2.getColorForState(textPaint.drawableState, colorStateList2.getDefaultColor()) : 0);
    }

    /**
     * A cached font is applied at once. Otherwise the fallback is applied now, and the
     * asynchronous load receives a TypefaceWrapper that carries the context, the paint and the
     * callback.
     */
    public final void applyDeferred(Context context, TextPaint textPaint, ApkInstallUtils apkInstallUtils) {
        if (isFontResourceAvailable(context)) {
            applyFont(context, textPaint, loadTypeface(context));
            return;
        }
        resolveTypeface();
        applyFont(context, textPaint, this.typeface);
        loadFontAsync(context, new TypefaceWrapper(this, context, textPaint, apkInstallUtils));
    }

    public final void applyFont(Context context, TextPaint textPaint, Typeface typeface) {
        // Uses the typeface returned by ContextUtils.adjustTypeface when it is not null, otherwise
        // the original one.
        Typeface adjusted = ContextUtils.adjustTypeface(context.getResources().getConfiguration(), typeface);
        if (adjusted != null) {
            typeface = adjusted;
        }
        textPaint.setTypeface(typeface);
        // Emulate the requested style bits the typeface itself lacks
        int i = (~typeface.getStyle()) & this.textStyle;
        // Example: textStyle 3 (bold italic) with a bold-only typeface leaves only bit 2, so fake
        // bold stays off and the skew is -0.25.
        boolean z5 = true;
        if ((i & 1) == 0) {
            z5 = false;
        }
        textPaint.setFakeBoldText(z5);
        textPaint.setTextSkewX((i & 2) != 0 ? -0.25f : 0.0f);
        textPaint.setTextSize(this.textSize);
        if (this.hasLetterSpacing) {
            textPaint.setLetterSpacing(this.letterSpacing);
        }
    }
}
