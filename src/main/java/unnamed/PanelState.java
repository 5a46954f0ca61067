package unnamed;

import android.os.Bundle;
import android.view.View;

/**
 * Mutable holder for one panel's state. Nothing here enforces consistency between the flags.
 */
public final class PanelState {
    public int id;
    public int x;
    public int y;
    public int animationStyle;
    public PopupContentFrame contentFrame;
    public View shownView;
    public View createdView;
    public xb0 menu;
    public MenuListPresenter presenter;
    public ThemedContext themedContext;
    public boolean prepared;
    public boolean handled;
    public boolean open;
    public boolean popup;
    public boolean refresh;
    public Bundle savedState;
}
