/*
 * Toggles only the light-status-bar bit in the decor view's system UI visibility, keeping every
 * other flag, and reads that same bit back.
 */
package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Light status bars through the decor view's system UI flag (before API 30).
 */
public final class WindowControllerLegacy extends Preconditions {
    public final Window window;
    public final View view;

    public WindowControllerLegacy(Window window, View view) {
        this.window = window;
        this.view = view;
    }

    @Override
    public final void setLightStatusBars(boolean light) {
        View decorView = this.window.getDecorView();
        int flags = decorView.getSystemUiVisibility();
        if (light) {
            // Light status bar icons need the bar background drawn by the window, so translucent
            // status is cleared and system bar backgrounds are enabled before the bit is set.
            this.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            decorView.setSystemUiVisibility(flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // Turning light off clears only the bit and leaves the window flags as the light
            // branch set them.
            decorView.setSystemUiVisibility(flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public final boolean isLightStatusBars() {
        return (this.window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }
}
