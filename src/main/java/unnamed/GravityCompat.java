/*
 * Static pass-throughs to android.view.Gravity. The two apply variants place a w-by-h object
 * inside container and write the result to outRect. applyGravityDisplay adjusts inoutObj in place
 * against display. layoutDirection resolves relative START and END gravity.
 */
package unnamed;

import android.graphics.Rect;
import android.view.Gravity;

public abstract class GravityCompat {
    public static void applyGravity(int gravity, int w, int h, Rect container, int xAdj, int yAdj, Rect outRect, int layoutDirection) {
        Gravity.apply(gravity, w, h, container, xAdj, yAdj, outRect, layoutDirection);
    }

    public static void applyGravityRect(int gravity, int w, int h, Rect container, Rect outRect, int layoutDirection) {
        Gravity.apply(gravity, w, h, container, outRect, layoutDirection);
    }

    public static void applyGravityDisplay(int gravity, Rect display, Rect inoutObj, int layoutDirection) {
        Gravity.applyDisplay(gravity, display, inoutObj, layoutDirection);
    }
}
