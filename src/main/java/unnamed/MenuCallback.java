package unnamed;

import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

/**
 * Callback interface for menu events.
 * 菜单事件回调接口。
 *
 * @see MenuBuilder
 */
public interface MenuCallback {

    /**
     * Called with a menu and one of its items.
     * 以菜单及其菜单项调用。
     *
     * @param menu The menu that holds the item
     * @param item The item
     */
    void onMenuItemSelected(MenuBuilder menu, MenuItem item);

    /**
     * Called with a menu and one of its item implementations.
     * 以菜单及其菜单项实现调用。
     *
     * @param menu The menu
     * @param item The item implementation
     */
    void onMenuModeChanged(MenuBuilder menu, MenuItemImpl item);
}
