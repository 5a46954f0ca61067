package unnamed;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

/**
 * Light status bars through the window's insets controller (API 30 and up); the decor view's
 * flag is kept in step while a window is set.
 */
public final class WindowControllerApi30 extends Preconditions {
    public final WindowInsetsController insetsController;
    public Window window;

    public WindowControllerApi30(WindowInsetsController insetsController) {
        this.insetsController = insetsController;
    }

    @Override
    public final void setLightStatusBars(boolean light) {
        if (this.window != null) {
            View decorView = this.window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            decorView.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        this.insetsController.setSystemBarsAppearance(light ? WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS : 0,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
    }

    @Override
    public final boolean isLightStatusBars() {
        return (this.insetsController.getSystemBarsAppearance() & WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS) != 0;
    }
}
