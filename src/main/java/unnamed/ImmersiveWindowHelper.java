/*
 * Window helper whose setImmersiveMode(true) clears one window flag, adds the high-bit flag and
 * sets bit 16 of the decor view's system UI visibility, while false only clears that bit through
 * the base class.
 */
package unnamed;

import android.view.View;
import android.view.Window;

public final class ImmersiveWindowHelper extends WindowHelperBase {
    @Override // unnamed.WindowHelperBase
    public final void setImmersiveMode(boolean z) {
        if (z) {
            Window window = this.window;
            window.clearFlags(134217728);
            window.addFlags(Integer.MIN_VALUE);
            View decorView = window.getDecorView();
            // ORing keeps every other visibility bit already set on the decor view.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | 16);
            return;
        }
        // The off branch clears only bit 16; the window flags changed by an earlier on call stay
        // as they are.
        clearSystemUiFlags(16);
    }

    public ImmersiveWindowHelper(Window window, View view) {
        super(window, view);
    }
}
