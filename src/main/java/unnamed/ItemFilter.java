/*
 * Predicate that decides whether a menu item is accepted.
 */
package unnamed;

import androidx.appcompat.view.menu.MenuItemImpl;

public interface ItemFilter {
    public boolean accept(MenuItemImpl item);
}
