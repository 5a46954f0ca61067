/*
 * Static wrappers over DrawableCompat that tint a drawable either with a colour state list, which
 * varies by drawable state, or with one fixed colour.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tints a drawable through DrawableCompat.
 */
public final class TintHelper {
    public static void applyTint(Drawable drawable, ColorStateList tintList) {
        DrawableCompat.setTintList(drawable, tintList);
    }

    public static void applyTintColor(Drawable drawable, int color) {
        DrawableCompat.setTint(drawable, color);
    }
}
