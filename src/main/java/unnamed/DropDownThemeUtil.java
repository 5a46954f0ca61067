/*
 * Sets a spinner adapter's drop-down theme only when Preconditions.areEqual finds it differs from
 * the current one, which skips redundant updates.
 */
package unnamed;

import android.content.res.Resources;
import android.widget.ThemedSpinnerAdapter;

public abstract class DropDownThemeUtil {
    public static void applyDropDownTheme(ThemedSpinnerAdapter themedSpinnerAdapter, Resources.Theme theme) {
        if (Preconditions.areEqual(themedSpinnerAdapter.getDropDownViewTheme(), theme)) {
            return;
        }
        themedSpinnerAdapter.setDropDownViewTheme(theme);
    }
}
