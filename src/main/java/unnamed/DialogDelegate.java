package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * The parts of the compat activity/dialog delegate that the panel, decor and receiver copies
 * reach: its context and window, the decor views and status guard, the panels and their menus.
 */
public abstract class DialogDelegate {
    public Context context;
    public Window window;
    public ViewGroup decorGroup;
    public View hostView;
    public View statusGuard;
    public Rect contentInsets;
    public Rect overlayInsets;
    public PanelState[] panelStates;
    public boolean extendToStatusBar;
    public boolean actionMenuEnabled;
    public boolean menuOpenSuppressed;

    public abstract boolean dispatchKeyEvent(KeyEvent event);

    public abstract PanelState getPanel(int featureId);

    public abstract void closePanel(PanelState panel, boolean allMenusClosing);

    /** Tells the window callback that the panel of featureId closed with menu. */
    public abstract void onPanelClosed(int featureId, PanelState panel, MenuBuilder menu);

    /** Closes the action menu when menu is closed. */
    public abstract void closeMenu(MenuBuilder menu);
}
