/*
 * Mutable holder for one panel's state: its id, position and animation, the views and menu built
 * for it, flags for preparation and visibility, and a saved Bundle. Callers read and write the
 * public fields directly.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.menu.ListMenuPresenter;
import androidx.appcompat.view.menu.MenuBuilder;

public final class PanelState {
    public int id;
    public int x;
    public int y;
    public int animationStyle;
    public PopupContentFrame contentFrame;
    public View shownView;
    public View createdView;
    public MenuBuilder menu;
    public ListMenuPresenter presenter;
    public ContextThemeWrapper themedContext;
    public boolean prepared;
    public boolean handled;
    public boolean open;
    public boolean popup;
    public boolean refresh;
    public Bundle savedState;
}
