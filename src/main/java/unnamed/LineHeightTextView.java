/*
 * When a text appearance is applied, also takes a line height from that appearance style, unless
 * the theme flag textAppearanceLineHeightEnabled is false; the flag defaults to true. The height
 * comes from the first of attribute indices 1 and 2 that resolves to a non-negative pixel size,
 * and following a theme-attribute reference where needed.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.evbevan.mixia.R;
import androidx.appcompat.widget.AppCompatTextView;

public final class LineHeightTextView extends AppCompatTextView {
    public LineHeightTextView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    public final void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (ApkInstallUtils.getThemeBoolean(context, R.attr.textAppearanceLineHeightEnabled, true)) {
            // The style's attributes are read through MaterialAttrIds.progressAttrs, and the array
            // is recycled right after the size is resolved.
            TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(resId, MaterialAttrIds.progressAttrs);
            int resolveFirstDimensionPixelSize = resolveFirstDimensionPixelSize(getContext(), obtainStyledAttributes, 1, 2);
            obtainStyledAttributes.recycle();
            // -1 means neither index yielded a size, so the current line height is kept.
            if (resolveFirstDimensionPixelSize >= 0) {
                setLineHeight(resolveFirstDimensionPixelSize);
            }
        }
    }

    /**
     * Tries each index in order and stops at the first non-negative pixel size, returning -1 if
     * none is found. For indices (1, 2), if index 1 is missing, getDimensionPixelSize returns -1
     * and index 2 is tried.
     */
    public static int resolveFirstDimensionPixelSize(Context context, TypedArray a, int... indices) {
        int defaultResourceValue = -1;
        for (int k = 0; k < indices.length && defaultResourceValue < 0; k++) {
            int index = indices[k];
            TypedValue tv = new TypedValue();
            boolean foundThemedAttr = a.getValue(index, tv);
            // Type 2 is a theme attribute reference that has to be resolved against the theme
            if (foundThemedAttr && tv.type == 2) {
                // tv.data holds the referenced attribute id, so the new one-entry array is read at
                // position 0.
                TypedArray themedA = context.getTheme().obtainStyledAttributes(new int[]{tv.data});
                defaultResourceValue = themedA.getDimensionPixelSize(0, -1);
                themedA.recycle();
            } else {
                defaultResourceValue = a.getDimensionPixelSize(index, -1);
            }
        }
        return defaultResourceValue;
    }
}
