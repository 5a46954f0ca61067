package unnamed;

import android.view.View;
import android.view.Window;

/** Sets the look of a window's system bars through its decor view's system UI flags. */
public abstract class WindowHelperBase {
    public final Window window;
    public final View view;

    public WindowHelperBase(Window window, View view) {
        this.window = window;
        this.view = view;
    }

    /** Light navigation bar on or off; nothing before API 26. */
    public void setImmersiveMode(boolean lightNavigationBar) {
    }

    public final void clearSystemUiFlags(int flags) {
        View decorView = this.window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~flags);
    }
}
