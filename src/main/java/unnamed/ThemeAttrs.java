package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import androidx.appcompat.widget.ThemeUtils;

/**
 * Theme colour lookups of the tint tables (AppCompat's ThemeUtils) and the state sets the tint
 * lists are built from.
 */
public final class ThemeAttrs {
    public static final int[] DISABLED_STATE_SET = {-android.R.attr.state_enabled};
    public static final int[] FOCUSED_STATE_SET = {android.R.attr.state_focused};
    public static final int[] ACTIVATED_STATE_SET = {android.R.attr.state_activated};
    public static final int[] PRESSED_STATE_SET = {android.R.attr.state_pressed};
    public static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    public static final int[] SELECTED_STATE_SET = {android.R.attr.state_selected};
    public static final int[] EMPTY_STATE_SET = new int[0];

    private ThemeAttrs() {
    }

    /** Logs when the view's theme is not an AppCompat theme (the tinting needs its attributes). */
    public static void apply(View view, Context context) {
        ThemeUtils.checkAppCompatTheme(view, context);
    }

    public static int getThemeAttrColor(Context context, int attr) {
        return ThemeUtils.getThemeAttrColor(context, attr);
    }

    public static int getDisabledThemeAttrColor(Context context, int attr) {
        return ThemeUtils.getDisabledThemeAttrColor(context, attr);
    }

    public static ColorStateList getThemeAttrColorStateList(Context context, int attr) {
        return ThemeUtils.getThemeAttrColorStateList(context, attr);
    }
}
