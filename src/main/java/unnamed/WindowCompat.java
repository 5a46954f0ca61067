/*
 * Static pass-through that hands the flag straight to the window's own setDecorFitsSystemWindows.
 */
package unnamed;

import android.view.Window;

public abstract class WindowCompat {
    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        window.setDecorFitsSystemWindows(decorFitsSystemWindows);
    }
}
