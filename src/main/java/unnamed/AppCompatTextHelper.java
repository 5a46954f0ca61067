/*
 * Applies a TextView's XML and runtime styling on its behalf: compound drawable tints, text
 * appearance (all caps, typeface, font weight, variation settings, locales), auto-size
 * configuration, compound drawables, baseline and line-height spacing, and the surrounding text
 * handed to input methods. loadFromAttributes reads three styleables in order: the helper's, the
 * text appearance resource, then the inline text appearance values, so inline values override
 * those from the appearance resource. applyFontAttributes stores its result in the typeface,
 * textStyle, fontWeight and fontNotFound fields, and the callers push those values to the view.
 * The seven TintInfo fields are filled from attributes or by setTintList and setTintMode, and
 * applyCompoundDrawablesTints reads them back.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Objects;

public final class AppCompatTextHelper {
    /**
     * Holds the auto-size state for the same view. The setAutoSize* methods here convert units and
     * then hand the values to it.
     */
    public final AutoSizeTextHelper autoSizeHelper;
    /**
     * Per-side tints. A null side is left untouched by applyCompoundDrawablesTints. After
     * setTintList or setTintMode runs, all six point to the same object as mDrawableTint.
     */
    public TintInfo mDrawableBottomTint;
    public TintInfo mDrawableEndTint;
    public TintInfo mDrawableLeftTint;
    public TintInfo mDrawableRightTint;
    public TintInfo mDrawableStartTint;
    /**
     * Shared tint written by setTintList and setTintMode and read by getTintList and getTintMode.
     * It stays null until either setter runs.
     */
    public TintInfo mDrawableTint;
    public TintInfo mDrawableTopTint;
    public final TextView view;

    public AppCompatTextHelper(TextView textView) {
        this.view = textView;
        this.autoSizeHelper = new AutoSizeTextHelper(textView);
    }

    /**
     * Returns without doing anything when either argument is null, so a side with no drawable or
     * no tint stays as it is. Otherwise the tint is applied against the view's current drawable
     * state.
     */
    public final void applyCompoundDrawableTint(Drawable drawable, TintInfo tintInfo) {
        if (drawable == null || tintInfo == null) {
            return;
        }
        DrawableManager.applyTint(drawable, tintInfo, this.view.getDrawableState());
    }

    public final void applyCompoundDrawablesTints() {
        // Absolute drawables come back as left, top, right and bottom at indices 0 to 3. The array
        // is fetched only when one of those four tints is set.
        if (this.mDrawableLeftTint != null || this.mDrawableTopTint != null || this.mDrawableRightTint != null || this.mDrawableBottomTint != null) {
            Drawable[] compoundDrawables = this.view.getCompoundDrawables();
            applyCompoundDrawableTint(compoundDrawables[0], this.mDrawableLeftTint);
            applyCompoundDrawableTint(compoundDrawables[1], this.mDrawableTopTint);
            applyCompoundDrawableTint(compoundDrawables[2], this.mDrawableRightTint);
            applyCompoundDrawableTint(compoundDrawables[3], this.mDrawableBottomTint);
        }
        // Relative drawables are ordered start, top, end, bottom, so only indices 0 and 2 are
        // tinted here. Top and bottom were already handled above.
        if (this.mDrawableStartTint != null || this.mDrawableEndTint != null) {
            Drawable[] relative = TextViewApi17.getCompoundDrawablesRelative(this.view);
            applyCompoundDrawableTint(relative[0], this.mDrawableStartTint);
            applyCompoundDrawableTint(relative[2], this.mDrawableEndTint);
        }
    }

    /**
     * Builds a TintInfo that holds only a tint list. Returns null when the resource yields no
     * list, which leaves that side untinted. The manager's monitor is held only around the lookup.
     */
    public static TintInfo createTintInfo(Context context, DrawableManager drawableManager, int resId) {
        ColorStateList colorStateList;
        synchronized (drawableManager) {
            colorStateList = drawableManager.resourceManager.getTintList(context, resId);
        }
        if (colorStateList != null) {
            TintInfo tintInfo = new TintInfo();
            tintInfo.hasTintList = true;
            tintInfo.tintList = colorStateList;
            return tintInfo;
        }
        return null;
    }

    /**
     * Hands the text around the selection to the input method on API levels below 30,
     * trimmed to at most 2048 characters and left out for password fields.
     */
    public static void populateSurroundingText(EditorInfo info, InputConnection connection, TextView textView) {
        // The whole body runs only below API 30 and only with a non-null connection; in every
        // other case info is left unchanged.
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < 30 && connection != null) {
            CharSequence text = textView.getText();
            if (sdkInt >= 30) {
                EditorInfoApi30.setInitialSurroundingText(info, text);
                return;
            }
            Objects.requireNonNull(text);
            if (sdkInt >= 30) {
                EditorInfoApi30.setInitialSurroundingText(info, text);
                return;
            }
            int initialSelStart = info.initialSelStart;
            int initialSelEnd = info.initialSelEnd;
            // Orders the two selection ends, so a backward selection such as start 10, end 4
            // becomes 4..10.
            int selStart = initialSelStart > initialSelEnd ? initialSelEnd : initialSelStart;
            int selEnd = initialSelStart <= initialSelEnd ? initialSelEnd : initialSelStart;
            int length = text.length();
            // A selection outside the text passes null text with offsets 0 instead of sending a
            // bad range.
            if (selStart < 0 || selEnd > length) {
                Toaster.setSurroundingText(info, null, 0, 0);
                return;
            }
            // The low 12 bits hold the input class and variation. For these three values the text
            // is withheld.
            int variation = info.inputType & 0xfff;
            if (variation == 129 || variation == 225 || variation == 18) {
                Toaster.setSurroundingText(info, null, 0, 0);
                return;
            }
            // Text of 2048 characters or fewer is sent whole, with the selection offsets
            // unchanged.
            if (length <= 2048) {
                Toaster.setSurroundingText(info, text, selStart, selEnd);
                return;
            }
            // A selection longer than 1024 characters is dropped from the excerpt. The remaining
            // budget goes up to 80% before the selection and the rest after it. Example: length
            // 5000, selection 3000..3010 gives kept 10, budget 2038, before min(3000,1630)=1630,
            // after min(1990,408)=408. That yields from=1370 and a 2048-character excerpt with the
            // selection at 1630..1640.
            int selLength = selEnd - selStart;
            int keptSelLength = selLength > 1024 ? 0 : selLength;
            int textAfterLength = text.length() - selEnd;
            int budget = 2048 - keptSelLength;
            int afterLength = Math.min(textAfterLength, budget - Math.min(selStart, (int) (budget * 0.8)));
            int beforeLength = Math.min(selStart, budget - afterLength);
            int from = selStart - beforeLength;
            // Cutting through a surrogate pair would leave half a character, so a leading low
            // surrogate is skipped and a trailing high surrogate is dropped.
            if (Character.isLowSurrogate(text.charAt(from))) {
                from++;
                beforeLength--;
            }
            if (Character.isHighSurrogate(text.charAt(selEnd + afterLength - 1))) {
                afterLength--;
            }
            // Offsets are relative to the excerpt. When the selection was dropped, newSelEnd
            // equals beforeLength, which gives a collapsed cursor between the before and after
            // text.
            int newSelEnd = beforeLength + keptSelLength;
            int total = newSelEnd + afterLength;
            // When the selection was dropped, the before and after slices are joined. Otherwise
            // one contiguous slice of length total is taken.
            Toaster.setSurroundingText(info,
                    keptSelLength != selLength
                    ? TextUtils.concat(text.subSequence(from, from + beforeLength),
                    text.subSequence(selEnd, afterLength + selEnd)) : text.subSequence(from, total + from),
                    beforeLength, newSelEnd);
        }
    }

    /**
     * Returns null until setTintList or setTintMode has created mDrawableTint; getTintMode below
     * behaves the same way.
     */
    public final ColorStateList getTintList() {
        TintInfo tintInfo = this.mDrawableTint;
        if (tintInfo != null) {
            return tintInfo.tintList;
        }
        return null;
    }

    public final PorterDuff.Mode getTintMode() {
        TintInfo tintInfo = this.mDrawableTint;
        if (tintInfo != null) {
            return tintInfo.tintMode;
        }
        return null;
    }

    public final void loadFromAttributes(AttributeSet attributeSet, int defStyleAttr) {
        TextView textView = this.view;
        Context context = textView.getContext();
        DrawableManager drawableManager = DrawableManager.getInstance();
        int[] helperAttrs = StyleableAttrs.appCompatTextHelper;
        LoadResult helperResult = LoadResult.obtain(context, attributeSet, helperAttrs, defStyleAttr);
        ViewCompat.saveAttributeDataForStyleable(textView, textView.getContext(), helperAttrs, attributeSet, (TypedArray) helperResult.array, defStyleAttr);
        TypedArray typedArray = (TypedArray) helperResult.array;
        // Index 0 is the text appearance resource. The value -1 means there is none, which skips
        // the appearance pass below.
        int resourceId = typedArray.getResourceId(0, -1);
        // Each side's tint is created only when its attribute is present, so absent sides keep
        // null and are never tinted.
        if (typedArray.hasValue(3)) {
            this.mDrawableLeftTint = createTintInfo(context, drawableManager, typedArray.getResourceId(3, 0));
        }
        if (typedArray.hasValue(1)) {
            this.mDrawableTopTint = createTintInfo(context, drawableManager, typedArray.getResourceId(1, 0));
        }
        if (typedArray.hasValue(4)) {
            this.mDrawableRightTint = createTintInfo(context, drawableManager, typedArray.getResourceId(4, 0));
        }
        if (typedArray.hasValue(2)) {
            this.mDrawableBottomTint = createTintInfo(context, drawableManager, typedArray.getResourceId(2, 0));
        }
        int sdkInt = Build.VERSION.SDK_INT;
        if (typedArray.hasValue(5)) {
            this.mDrawableStartTint = createTintInfo(context, drawableManager, typedArray.getResourceId(5, 0));
        }
        if (typedArray.hasValue(6)) {
            this.mDrawableEndTint = createTintInfo(context, drawableManager, typedArray.getResourceId(6, 0));
        }
        // Nothing reads the helper array after this point, so it is recycled before the appearance
        // arrays are obtained.
        helperResult.recycle();
        // When the view transforms its text as a password, all-caps from either source is ignored.
        boolean isPassword = textView.getTransformationMethod() instanceof PasswordTransformationMethod;
        int[] appearanceAttrs = StyleableAttrs.textAppearance;
        boolean allCapsSet;
        boolean allCaps;
        String appearanceLocales;
        String fontVariationSettings;
        // First pass: values from the appearance resource. The inline pass below overrides
        // allCaps, locales and variation settings only where it has its own value.
        if (resourceId != -1) {
            TypedArray appearance = context.obtainStyledAttributes(resourceId, appearanceAttrs);
            LoadResult appearanceResult = new LoadResult(context, appearance);
            if (!isPassword && appearance.hasValue(14)) {
                allCaps = appearance.getBoolean(14, false);
                allCapsSet = true;
            } else {
                allCapsSet = false;
                allCaps = false;
            }
            // Sets typeface, textStyle and fontWeight from the appearance. The second call in the
            // inline pass builds on these, because textStyle is read with its previous value as
            // the default.
            applyFontAttributes(context, appearanceResult);
            appearanceLocales = appearance.hasValue(15) ? appearance.getString(15) : null;
            if (sdkInt >= 26 && appearance.hasValue(13)) {
                fontVariationSettings = appearance.getString(13);
            } else {
                fontVariationSettings = null;
            }
            appearanceResult.recycle();
        } else {
            allCapsSet = false;
            allCaps = false;
            fontVariationSettings = null;
            appearanceLocales = null;
        }
        // Second pass: the same appearance attributes, read from the XML and the default style.
        // These win over the appearance resource.
        TypedArray styled = context.obtainStyledAttributes(attributeSet, appearanceAttrs, defStyleAttr, 0);
        LoadResult styledResult = new LoadResult(context, styled);
        if (!isPassword && styled.hasValue(14)) {
            allCaps = styled.getBoolean(14, false);
            allCapsSet = true;
        }
        // Inline locales take precedence. Otherwise the appearance value is kept, which may be
        // null.
        String locales = styled.hasValue(15) ? styled.getString(15) : appearanceLocales;
        if (sdkInt >= 26 && styled.hasValue(13)) {
            fontVariationSettings = styled.getString(13);
        }
        // On API 28 and above, a size attribute of exactly 0 is applied as 0 in unit 0, which is
        // TypedValue's pixel unit.
        if (sdkInt >= 28 && styled.hasValue(0) && styled.getDimensionPixelSize(0, -1) == 0) {
            textView.setTextSize(0, 0.0f);
        }
        applyFontAttributes(context, styledResult);
        styledResult.recycle();
        // All caps is applied only when one of the two passes set it.
        if (!isPassword && allCapsSet) {
            textView.setAllCaps(allCaps);
        }
        // Without a font weight, the textStyle flags are applied together with the typeface. With
        // a weight, applyFontAttributes has already built the weight and italic flag into the
        // typeface.
        Typeface typeface = this.typeface;
        if (typeface != null) {
            if (this.fontWeight == -1) {
                textView.setTypeface(typeface, this.textStyle);
            } else {
                textView.setTypeface(typeface);
            }
        }
        if (fontVariationSettings != null) {
            TextViewApi26.setFontVariationSettings(textView, fontVariationSettings);
        }
        // Below API 24 only one locale is set, so just the first comma-separated tag is used;
        // "en-US,fr" gives en-US.
        if (locales != null) {
            if (sdkInt >= 24) {
                TextViewApi24.setTextLocales(textView, TextViewApi24.forLanguageTags(locales));
            } else {
                TextViewApi17.setTextLocale(textView, LocaleApi21.forLanguageTag(locales.split(",")[0]));
            }
        }
        // Auto-size attributes are read through the auto-size helper's own context and view.
        AutoSizeTextHelper autoSizeTextHelper = this.autoSizeHelper;
        Context helperContext = autoSizeTextHelper.context;
        int[] textViewAttrs = StyleableAttrs.appCompatTextView;
        TypedArray autoSizeAttrs = helperContext.obtainStyledAttributes(attributeSet, textViewAttrs, defStyleAttr, 0);
        View helperView = autoSizeTextHelper.view;
        ViewCompat.saveAttributeDataForStyleable(helperView, helperView.getContext(), textViewAttrs, attributeSet, autoSizeAttrs, defStyleAttr);
        // The type changes only when the attribute is present, so an earlier value survives
        // otherwise.
        if (autoSizeAttrs.hasValue(5)) {
            autoSizeTextHelper.autoSizeType = autoSizeAttrs.getInt(5, 0);
        }
        // The value -1 marks granularity, min and max as unset until defaults are filled in below.
        float granularity = autoSizeAttrs.hasValue(4) ? autoSizeAttrs.getDimension(4, -1.0f) : -1.0f;
        float minTextSize = autoSizeAttrs.hasValue(2) ? autoSizeAttrs.getDimension(2, -1.0f) : -1.0f;
        float maxTextSize = autoSizeAttrs.hasValue(1) ? autoSizeAttrs.getDimension(1, -1.0f) : -1.0f;
        if (autoSizeAttrs.hasValue(3)) {
            int presetSizesId = autoSizeAttrs.getResourceId(3, 0);
            // A preset array is used only when it has entries. Its sizes are read in pixels, with
            // -1 for unreadable entries, then sanitized and installed by the helper.
            if (presetSizesId > 0) {
                TypedArray presetArray = autoSizeAttrs.getResources().obtainTypedArray(presetSizesId);
                int length = presetArray.length();
                int[] presetSizes = new int[length];
                if (length > 0) {
                    for (int index = 0; index < length; index++) {
                        presetSizes[index] = presetArray.getDimensionPixelSize(index, -1);
                    }
                    autoSizeTextHelper.presetSizes = AutoSizeTextHelper.sanitizePresetSizes(presetSizes);
                    autoSizeTextHelper.setupPresetSizes();
                }
                presetArray.recycle();
            }
        }
        autoSizeAttrs.recycle();
        // Uniform auto-size (type 1) without presets fills any missing value with 12 sp, 112 sp
        // and a granularity of 1 px; unit 2 is TypedValue's sp unit. When the helper does not
        // support auto-size, the type is forced to 0.
        if (autoSizeTextHelper.supportsAutoSize()) {
            if (autoSizeTextHelper.autoSizeType == 1) {
                if (!autoSizeTextHelper.hasPresetSizes) {
                    DisplayMetrics displayMetrics = helperContext.getResources().getDisplayMetrics();
                    if (minTextSize == -1.0f) {
                        minTextSize = TypedValue.applyDimension(2, 12.0f, displayMetrics);
                    }
                    if (maxTextSize == -1.0f) {
                        maxTextSize = TypedValue.applyDimension(2, 112.0f, displayMetrics);
                    }
                    if (granularity == -1.0f) {
                        granularity = 1.0f;
                    }
                    autoSizeTextHelper.setUniformConfig(minTextSize, maxTextSize, granularity);
                }
                autoSizeTextHelper.setupAutoSize();
            }
        } else {
            autoSizeTextHelper.autoSizeType = 0;
        }
        // When the platform supports auto-size natively, the resolved configuration is copied to
        // it in pixels (unit 0). A granularity other than -1 selects uniform mode; otherwise the
        // preset sizes are passed.
        if (ViewLayoutCompat.autoSizeSupported && autoSizeTextHelper.autoSizeType != 0) {
            int[] presetSizes = autoSizeTextHelper.presetSizes;
            if (presetSizes.length > 0) {
                if (TextViewApi26.getAutoSizeStepGranularity(textView) != -1.0f) {
                    TextViewApi26.setAutoSizeUniformWithConfiguration(textView, Math.round(autoSizeTextHelper.minTextSize), Math.round(autoSizeTextHelper.maxTextSize), Math.round(autoSizeTextHelper.stepGranularity), 0);
                } else {
                    TextViewApi26.setAutoSizeUniformWithPresetSizes(textView, presetSizes, 0);
                }
            }
        }
        // Third pass: the text view attributes, without a default style, read for drawables, tints
        // and spacing. A drawable id of -1 means that drawable is absent.
        TypedArray viewAttrs = context.obtainStyledAttributes(attributeSet, textViewAttrs);
        int leftId = viewAttrs.getResourceId(8, -1);
        Drawable drawableLeft = leftId != -1 ? drawableManager.getCachedDrawable(context, leftId) : null;
        int topId = viewAttrs.getResourceId(13, -1);
        Drawable drawableTop = topId != -1 ? drawableManager.getCachedDrawable(context, topId) : null;
        int rightId = viewAttrs.getResourceId(9, -1);
        Drawable drawableRight = rightId != -1 ? drawableManager.getCachedDrawable(context, rightId) : null;
        int bottomId = viewAttrs.getResourceId(6, -1);
        Drawable drawableBottom = bottomId != -1 ? drawableManager.getCachedDrawable(context, bottomId) : null;
        int startId = viewAttrs.getResourceId(10, -1);
        Drawable drawableStart = startId != -1 ? drawableManager.getCachedDrawable(context, startId) : null;
        int endId = viewAttrs.getResourceId(7, -1);
        Drawable drawableEnd = endId != -1 ? drawableManager.getCachedDrawable(context, endId) : null;
        // When XML gives no start or end drawable, any absolute drawables from XML are merged with
        // the drawables the view already has.
        if (drawableStart == null && drawableEnd == null) {
            if (drawableLeft != null || drawableTop != null || drawableRight != null || drawableBottom != null) {
                Drawable[] relative = TextViewApi17.getCompoundDrawablesRelative(textView);
                Drawable relativeStart = relative[0];
                // If the view holds no relative start or end drawable, each absolute side from XML
                // replaces only its own slot. For example, a new top keeps the existing left,
                // right and bottom.
                if (relativeStart == null && relative[2] == null) {
                    Drawable[] compoundDrawables = textView.getCompoundDrawables();
                    if (drawableLeft == null) {
                        drawableLeft = compoundDrawables[0];
                    }
                    if (drawableTop == null) {
                        drawableTop = compoundDrawables[1];
                    }
                    if (drawableRight == null) {
                        drawableRight = compoundDrawables[2];
                    }
                    if (drawableBottom == null) {
                        drawableBottom = compoundDrawables[3];
                    }
                    textView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
                } else {
                    // If the view already has a relative start or end drawable, that drawable is
                    // kept and only top and bottom from XML are merged in. The left and right
                    // drawables read above are not applied in this branch.
                    if (drawableTop == null) {
                        drawableTop = relative[1];
                    }
                    Drawable relativeEnd = relative[2];
                    if (drawableBottom == null) {
                        drawableBottom = relative[3];
                    }
                    TextViewApi17.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, relativeStart, drawableTop, relativeEnd, drawableBottom);
                }
            }
        } else {
            // When XML gives a start or end drawable, all four relative slots are merged with the
            // view's existing relative drawables, and the XML value wins where present.
            Drawable[] relative = TextViewApi17.getCompoundDrawablesRelative(textView);
            if (drawableStart == null) {
                drawableStart = relative[0];
            }
            if (drawableTop == null) {
                drawableTop = relative[1];
            }
            if (drawableEnd == null) {
                drawableEnd = relative[2];
            }
            if (drawableBottom == null) {
                drawableBottom = relative[3];
            }
            TextViewApi17.setCompoundDrawablesRelativeWithIntrinsicBounds(textView, drawableStart, drawableTop, drawableEnd, drawableBottom);
        }
        // A tint given as a resource id is resolved through CompatUtils first. If there is no id,
        // or that lookup yields null, the attribute's own color state list is used. On API 24 and
        // above the platform view gets the list; older views get it only if they implement
        // TintableCompoundDrawables.
        if (viewAttrs.hasValue(11)) {
            ColorStateList tintList;
            ColorStateList resolved;
            int tintResId;
            if (viewAttrs.hasValue(11) && (tintResId = viewAttrs.getResourceId(11, 0)) != 0 && (resolved = CompatUtils.getColorStateList(context, tintResId)) != null) {
                tintList = resolved;
            } else {
                tintList = viewAttrs.getColorStateList(11);
            }
            if (Build.VERSION.SDK_INT >= 24) {
                TextViewTintApi24.setCompoundDrawableTintList(textView, tintList);
            } else if (textView instanceof TintableCompoundDrawables) {
                ((TintableCompoundDrawables) textView).setSupportCompoundDrawablesTintList(tintList);
            }
        }
        if (viewAttrs.hasValue(12)) {
            // An unrecognized tint mode value falls back to null.
            PorterDuff.Mode tintMode = ColorPalette.parseTintMode(viewAttrs.getInt(12, -1), null);
            if (Build.VERSION.SDK_INT >= 24) {
                TextViewTintApi24.setCompoundDrawableTintMode(textView, tintMode);
            } else if (textView instanceof TintableCompoundDrawables) {
                ((TintableCompoundDrawables) textView).setSupportCompoundDrawablesTintMode(tintMode);
            }
        }
        // Spacing values are read before the array is recycled, with -1 meaning absent, and
        // applied afterwards.
        int firstBaselineToTopHeight = viewAttrs.getDimensionPixelSize(15, -1);
        int lastBaselineToBottomHeight = viewAttrs.getDimensionPixelSize(18, -1);
        int lineHeight = viewAttrs.getDimensionPixelSize(19, -1);
        viewAttrs.recycle();
        if (firstBaselineToTopHeight != -1) {
            FileArchiveUtils.setFirstBaselineToTopHeight(textView, firstBaselineToTopHeight);
        }
        if (lastBaselineToBottomHeight != -1) {
            FileArchiveUtils.setLastBaselineToBottomHeight(textView, lastBaselineToBottomHeight);
        }
        // Line height becomes extra line spacing over the font's own line height. For example, a
        // 60 px line height with a 47 px font metric adds 13 px. A difference of 0 leaves spacing
        // unchanged.
        if (lineHeight != -1) {
            CompatUtils.checkArgumentNonnegative(lineHeight);
            int extraSpacing = lineHeight - textView.getPaint().getFontMetricsInt(null);
            if (extraSpacing != 0) {
                textView.setLineSpacing(extraSpacing, 1.0f);
            }
        }
    }

    /**
     * Re-applies a text appearance at runtime. Unlike loadFromAttributes, all caps is applied even
     * for password fields and the zero-size check runs on every API level. The stored typeface is
     * always set together with textStyle, whatever the font weight.
     */
    public final void onSetTextAppearance(Context context, int resId) {
        TypedArray appearance = context.obtainStyledAttributes(resId, StyleableAttrs.textAppearance);
        LoadResult loadResult = new LoadResult(context, appearance);
        if (appearance.hasValue(14)) {
            this.view.setAllCaps(appearance.getBoolean(14, false));
        }
        int sdkInt = Build.VERSION.SDK_INT;
        if (appearance.hasValue(0) && appearance.getDimensionPixelSize(0, -1) == 0) {
            this.view.setTextSize(0, 0.0f);
        }
        // Font values from this appearance build on the current textStyle, so an appearance
        // without a style keeps the previous one.
        applyFontAttributes(context, loadResult);
        if (sdkInt >= 26 && appearance.hasValue(13)) {
            String fontVariationSettings = appearance.getString(13);
            if (fontVariationSettings != null) {
                TextViewApi26.setFontVariationSettings(this.view, fontVariationSettings);
            }
        }
        loadResult.recycle();
        Typeface typeface = this.typeface;
        if (typeface != null) {
            this.view.setTypeface(typeface, this.textStyle);
        }
    }

    /**
     * Each size is converted from the given TypedValue unit to pixels before it is stored. Text is
     * resized only when setupAutoSize returns true.
     */
    public final void setAutoSizeUniformConfig(int minSize, int maxSize, int granularity, int unit) {
        AutoSizeTextHelper autoSizeTextHelper = this.autoSizeHelper;
        if (autoSizeTextHelper.supportsAutoSize()) {
            DisplayMetrics displayMetrics = autoSizeTextHelper.context.getResources().getDisplayMetrics();
            autoSizeTextHelper.setUniformConfig(TypedValue.applyDimension(unit, minSize, displayMetrics), TypedValue.applyDimension(unit, maxSize, displayMetrics), TypedValue.applyDimension(unit, granularity, displayMetrics));
            if (autoSizeTextHelper.setupAutoSize()) {
                autoSizeTextHelper.autoSizeText();
            }
        }
    }

    public final void setAutoSizePresetSizes(int[] presetSizes, int unit) {
        AutoSizeTextHelper autoSizeTextHelper = this.autoSizeHelper;
        if (autoSizeTextHelper.supportsAutoSize()) {
            // An empty array turns presets off. Unit 0 (pixels) copies the values as they are; any
            // other unit converts and rounds each one. For example, 10 dp at density 1.5 becomes
            // 15.
            int length = presetSizes.length;
            int index = 0;
            if (length > 0) {
                int[] sizes = new int[length];
                if (unit == 0) {
                    sizes = Arrays.copyOf(presetSizes, length);
                } else {
                    DisplayMetrics displayMetrics = autoSizeTextHelper.context.getResources().getDisplayMetrics();
                    while (index < length) {
                        sizes[index] = Math.round(TypedValue.applyDimension(unit, presetSizes[index], displayMetrics));
                        index++;
                    }
                }
                autoSizeTextHelper.presetSizes = AutoSizeTextHelper.sanitizePresetSizes(sizes);
                // Throws when sanitizing leaves no usable size. The message shows the caller's
                // values before conversion.
                if (!autoSizeTextHelper.setupPresetSizes()) {
                    throw new IllegalArgumentException("None of the preset sizes is valid: " + Arrays.toString(presetSizes));
                }
            } else {
                autoSizeTextHelper.hasPresetSizes = false;
            }
            if (autoSizeTextHelper.setupAutoSize()) {
                autoSizeTextHelper.autoSizeText();
            }
        }
    }

    public final void setAutoSizeTextType(int type) {
        AutoSizeTextHelper autoSizeTextHelper = this.autoSizeHelper;
        if (autoSizeTextHelper.supportsAutoSize()) {
            // Type 0 clears every auto-size setting and returns without resizing the text.
            if (type == 0) {
                autoSizeTextHelper.autoSizeType = 0;
                autoSizeTextHelper.minTextSize = -1.0f;
                autoSizeTextHelper.maxTextSize = -1.0f;
                autoSizeTextHelper.stepGranularity = -1.0f;
                autoSizeTextHelper.presetSizes = new int[0];
                autoSizeTextHelper.needsAutoSize = false;
                return;
            }
            // Any type other than 0 or 1 is rejected.
            if (type != 1) {
                throw new IllegalArgumentException(StringUtils.concat(type, "Unknown auto-size text type: "));
            }
            DisplayMetrics displayMetrics = autoSizeTextHelper.context.getResources().getDisplayMetrics();
            // Type 1 uses the defaults of 12 sp to 112 sp in steps of 1 px.
            autoSizeTextHelper.setUniformConfig(TypedValue.applyDimension(2, 12.0f, displayMetrics), TypedValue.applyDimension(2, 112.0f, displayMetrics), 1.0f);
            if (autoSizeTextHelper.setupAutoSize()) {
                autoSizeTextHelper.autoSizeText();
            }
        }
    }

    /**
     * Points all six sides at one shared TintInfo, which replaces any per-side tints from XML.
     * Nothing is applied until applyCompoundDrawablesTints runs.
     */
    public final void setTintList(ColorStateList colorStateList) {
        if (this.mDrawableTint == null) {
            this.mDrawableTint = new TintInfo();
        }
        TintInfo tintInfo = this.mDrawableTint;
        tintInfo.tintList = colorStateList;
        tintInfo.hasTintList = colorStateList != null;
        this.mDrawableLeftTint = tintInfo;
        this.mDrawableTopTint = tintInfo;
        this.mDrawableRightTint = tintInfo;
        this.mDrawableBottomTint = tintInfo;
        this.mDrawableStartTint = tintInfo;
        this.mDrawableEndTint = tintInfo;
    }

    /**
     * Shares the same TintInfo as setTintList, so a list and a mode set in either order end up
     * together on every side.
     */
    public final void setTintMode(PorterDuff.Mode mode) {
        if (this.mDrawableTint == null) {
            this.mDrawableTint = new TintInfo();
        }
        TintInfo tintInfo = this.mDrawableTint;
        tintInfo.tintMode = mode;
        tintInfo.hasTintMode = mode != null;
        this.mDrawableLeftTint = tintInfo;
        this.mDrawableTopTint = tintInfo;
        this.mDrawableRightTint = tintInfo;
        this.mDrawableBottomTint = tintInfo;
        this.mDrawableStartTint = tintInfo;
        this.mDrawableEndTint = tintInfo;
    }

    /**
     * Result of applyFontAttributes. While it is null, the callers leave the view's typeface as it
     * is.
     */
    public Typeface typeface;
    /**
     * Set to true when a font attribute was present but loading produced no typeface.
     */
    public boolean fontNotFound;
    /**
     * Typeface style flags (1 bold, 2 italic). The value carries across calls as the default for
     * the next read.
     */
    public int textStyle = 0;
    /**
     * The value -1 means no explicit weight. The weight is read only on API 28 and above.
     */
    public int fontWeight = -1;

    public final void applyFontAttributes(Context context, LoadResult loadResult) {
        TypedArray typedArray = (TypedArray) loadResult.array;
        String family;
        Typeface fetched;
        Typeface styled;
        this.textStyle = typedArray.getInt(2, this.textStyle);
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 28) {
            int weight = typedArray.getInt(11, -1);
            this.fontWeight = weight;
            // With an explicit weight only the italic bit is kept, because the weight takes the
            // place of bold. For example, style 3 (bold italic) becomes 2.
            if (weight != -1) {
                this.textStyle = (this.textStyle & 2) | 0;
            }
        }
        int fontAttr = 10;
        // When neither font attribute 10 nor 12 is present, the generic typeface index is used
        // instead: 1, 2 and 3 pick sans serif, serif and monospace. Any other value leaves
        // typeface unchanged.
        if (!typedArray.hasValue(10) && !typedArray.hasValue(12)) {
            if (typedArray.hasValue(1)) {
                this.fontNotFound = false;
                int typefaceIndex = typedArray.getInt(1, 1);
                if (typefaceIndex == 1) {
                    this.typeface = Typeface.SANS_SERIF;
                    return;
                } else if (typefaceIndex == 2) {
                    this.typeface = Typeface.SERIF;
                    return;
                } else {
                    if (typefaceIndex != 3) {
                        return;
                    }
                    this.typeface = Typeface.MONOSPACE;
                    return;
                }
            }
            return;
        }
        // A font attribute exists, so the previous typeface is cleared, and index 12 is preferred
        // over 10.
        this.typeface = null;
        if (typedArray.hasValue(12)) {
            fontAttr = 12;
        }
        int weight = this.fontWeight;
        int style = this.textStyle;
        // Weight and style are captured for the callback before the load starts. The view is held
        // through a WeakReference so a pending callback does not keep it reachable.
        if (!context.isRestricted()) {
            WeakReference<TextView> weakReference = new WeakReference<>(this.view);
            TypefaceCallback callback = new TypefaceCallback(this, weight, style, weakReference);
            try {
                fetched = loadResult.getFont(fontAttr, this.textStyle, callback);
                if (fetched != null) {
                    // On API 28 and above with a weight set, the loaded typeface is reset to
                    // normal style and rebuilt with that weight and the italic bit.
                    if (sdkInt < 28 || this.fontWeight == -1) {
                        styled = fetched;
                    } else {
                        styled = TypefaceApi28.create(Typeface.create(fetched, 0), this.fontWeight, (this.textStyle & 2) != 0);
                    }
                    this.typeface = styled;
                }
                // fontNotFound records whether this load left typeface null. Either caught
                // exception is swallowed and leaves typeface null, so the family-name path below
                // is tried.
                this.fontNotFound = this.typeface == null;
            } catch (UnsupportedOperationException | Resources.NotFoundException ignored) {
            }
        }
        // Last resort: the attribute is treated as a family name. With a weight on API 28 and
        // above, the weight and italic bit are applied; otherwise textStyle is used.
        if (this.typeface == null && (family = typedArray.getString(fontAttr)) != null) {
            boolean italic = false;
            if (Build.VERSION.SDK_INT >= 28 && this.fontWeight != -1) {
                Typeface base = Typeface.create(family, 0);
                int requestedWeight = this.fontWeight;
                if ((this.textStyle & 2) != 0) {
                    italic = true;
                }
                this.typeface = TypefaceApi28.create(base, requestedWeight, italic);
                return;
            }
            this.typeface = Typeface.create(family, this.textStyle);
        }
    }
}
