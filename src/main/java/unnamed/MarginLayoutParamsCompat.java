/*
 * Each method forwards straight to the MarginLayoutParams method of the same name and adds no
 * version check or fallback, so callers get exactly the platform behaviour, including its handling
 * of unresolved start and end margins.
 */
package unnamed;

import android.view.ViewGroup;

/**
 * Static wrappers for the start/end margin and layout-direction methods of MarginLayoutParams.
 */
public abstract class MarginLayoutParamsCompat {
    public static int getMarginEnd(ViewGroup.MarginLayoutParams marginLayoutParams) {
        return marginLayoutParams.getMarginEnd();
    }

    public static int getMarginStart(ViewGroup.MarginLayoutParams marginLayoutParams) {
        return marginLayoutParams.getMarginStart();
    }

    /**
     * True once a start or end margin has been set, which is when start and end take part in
     * resolving left and right.
     */
    public static boolean isMarginRelative(ViewGroup.MarginLayoutParams marginLayoutParams) {
        return marginLayoutParams.isMarginRelative();
    }

    /**
     * Only the end margin is stored here; the left or right margin reflects it after
     * resolveLayoutDirection runs.
     */
    public static void setMarginEnd(ViewGroup.MarginLayoutParams marginLayoutParams, int marginEnd) {
        marginLayoutParams.setMarginEnd(marginEnd);
    }

    public static void setMarginStart(ViewGroup.MarginLayoutParams marginLayoutParams, int marginStart) {
        marginLayoutParams.setMarginStart(marginStart);
    }

    /**
     * Despite the name, this is the plain getLayoutDirection of the params.
     */
    public static int getLayoutDirectionCompat(ViewGroup.MarginLayoutParams marginLayoutParams) {
        return marginLayoutParams.getLayoutDirection();
    }

    /**
     * Recomputes left/right margins from start/end for the given direction.
     */
    public static void resolveLayoutDirection(ViewGroup.MarginLayoutParams marginLayoutParams, int layoutDirection) {
        marginLayoutParams.resolveLayoutDirection(layoutDirection);
    }

    public static void setLayoutDirection(ViewGroup.MarginLayoutParams marginLayoutParams, int layoutDirection) {
        marginLayoutParams.setLayoutDirection(layoutDirection);
    }
}
