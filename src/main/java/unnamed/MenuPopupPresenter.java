/*
 * A drop-down popup that relays menu mode changes and item selections to an optional MenuCallback
 * listener, and creates hover drop-down lists that hold this presenter. At class load it looks up
 * PopupWindow.setTouchModal by reflection.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

import java.lang.reflect.Method;

public final class MenuPopupPresenter extends DropDownHolder implements MenuCallback {
    public static final Method setTouchModalMethod;
    public MenuCallback listener;

    static {
        Method method = null;
        try {
            if (Build.VERSION.SDK_INT <= 28) {
                method = PopupWindow.class.getDeclaredMethod("setTouchModal", Boolean.TYPE);
            }
        } catch (NoSuchMethodException e) {
            // Not available on this platform; leave unset
        }
        setTouchModalMethod = method;
    }

    @Override
    public final void onMenuModeChanged(MenuBuilder menuBuilder, MenuItemImpl menuItemImpl) {
        // With no listener set, the event is dropped.
        MenuCallback g = this.listener;
        if (g != null) {
            g.onMenuModeChanged(menuBuilder, menuItemImpl);
        }
    }

    @Override
    public final void onMenuItemSelected(MenuBuilder menuBuilder, MenuItem menuItem) {
        MenuCallback g = this.listener;
        if (g != null) {
            g.onMenuItemSelected(menuBuilder, menuItem);
        }
    }

    @Override
    public final DropDownList createHoverPopupList(Context context, boolean z) {
        // The list is given this presenter, so events it reports can pass on to listener through
        // the two callbacks above.
        HoverDropDownList hoverList = new HoverDropDownList(context, z);
        hoverList.setHoverListener(this);
        return hoverList;
    }

    public MenuPopupPresenter(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
    }
}
