/*
 * List adapter over a MenuBuilder's items that leaves out the menu's expanded item.
 * findCheckedPosition records that item's index among the non-action items, and getCount and
 * getItem both skip that index, so it must be recomputed whenever the menu changes, as
 * notifyDataSetChanged does. getView inflates or reuses a ListMenuItemView and binds it to the
 * shifted item.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.appcompat.view.menu.ListMenuItemView;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuView;

import java.util.ArrayList;

public final class MenuItemAdapter extends BaseAdapter {
    public final boolean includeHidden;
    public final int itemLayoutRes;
    public final MenuBuilder menu;
    public boolean forceShowIcon;
    public final LayoutInflater inflater;
    /**
     * -1 means no item is left out; otherwise this is the list index skipped by every position.
     */
    public int checkedPosition = -1;

    public MenuItemAdapter(MenuBuilder menuBuilder, LayoutInflater layoutInflater, boolean z, int i) {
        this.includeHidden = z;
        this.inflater = layoutInflater;
        this.menu = menuBuilder;
        this.itemLayoutRes = i;
        findCheckedPosition();
    }

    public final void findCheckedPosition() {
        MenuBuilder menuBuilder = this.menu;
        MenuItemImpl menuItemImpl = menuBuilder.getExpandedItem();
        if (menuItemImpl != null) {
            menuBuilder.flagActionItems();
            ArrayList<MenuItemImpl> arrayList = menuBuilder.getNonActionItems();
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                if (arrayList.get(i) == menuItemImpl) {
                    this.checkedPosition = i;
                    return;
                }
            }
        }
        this.checkedPosition = -1;
    }

    public final MenuItemImpl getItem(int i) {
        ArrayList j;
        // includeHidden chooses the non-action items, refreshed by flagActionItems first, over the
        // visible items.
        if (this.includeHidden) {
            this.menu.flagActionItems();
            j = this.menu.getNonActionItems();
        } else {
            j = this.menu.getVisibleItems();
        }
        int i2 = this.checkedPosition;
        // Positions at or past the skipped index move up by one. Example: with items A, B, C, D
        // and C skipped at index 2, the count is 3 and position 2 returns D.
        if (i2 >= 0 && i >= i2) {
            i++;
        }
        return (MenuItemImpl) j.get(i);
    }

    public final int getCount() {
        ArrayList j;
        if (this.includeHidden) {
            this.menu.flagActionItems();
            j = this.menu.getNonActionItems();
        } else {
            j = this.menu.getVisibleItems();
        }
        if (this.checkedPosition < 0) {
            return j.size();
        }
        return j.size() - 1;
    }

    public final long getItemId(int i) {
        return (long) i;
    }

    public final View getView(int i, View view, ViewGroup viewGroup) {
        boolean z;
        if (view == null) {
            view = this.inflater.inflate(this.itemLayoutRes, viewGroup, false);
        }
        MenuItemImpl item = getItem(i);
        int i2 = item.getGroupId();
        int i3 = i - 1;
        // The first row compares against its own group, so it never gets a divider; later rows get
        // one only when the group id changes and the menu enables dividers.
        int i4 = i3 >= 0 ? getItem(i3).getGroupId() : i2;
        ListMenuItemView listMenuItemView = (ListMenuItemView) view;
        if (!this.menu.isGroupDividerEnabled() || i2 == i4) {
            z = false;
        } else {
            z = true;
        }
        listMenuItemView.setGroupDividerEnabled(z);
        MenuView.ItemView binder = (MenuView.ItemView) view;
        if (this.forceShowIcon) {
            ((ListMenuItemView) binder).setForceShowIcon(true);
        }
        binder.initialize(getItem(i), 0);
        return view;
    }

    public final void notifyDataSetChanged() {
        findCheckedPosition();
        // The skipped index is recomputed before observers ask for the new count and items.
        super.notifyDataSetChanged();
    }
}
