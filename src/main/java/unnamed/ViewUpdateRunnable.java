/*
 * Runnable with two actions on a drop-down holder. Type 0 hides the list selection and requests
 * layout. Any other type shows the popup again, after setting its input method mode to 2, only
 * when the list is attached, holds more items than it has child views, and has no more children
 * than maxChildCount. Both actions do nothing while the holder has no list.
 */
package unnamed;

import java.util.WeakHashMap;

public final class ViewUpdateRunnable implements Runnable {
    public final int type;
    public final DropDownHolder owner;

    public ViewUpdateRunnable(DropDownHolder dropDownHolder, int i) {
        this.type = i;
        this.owner = dropDownHolder;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.type;
        DropDownHolder dropDownHolder = this.owner;
        switch (i) {
            case 0:
                DropDownList dropDownList = dropDownHolder.dropDownList;
                if (dropDownList != null) {
                    dropDownList.setListSelectionHidden(true);
                    dropDownList.requestLayout();
                    return;
                }
                return;
            default:
                DropDownList dropDownList2 = dropDownHolder.dropDownList;
                if (dropDownList2 != null) {
                    WeakHashMap weakHashMap = ViewCompatRegistry.viewProperties;
                    // For example, 20 items with 8 children and a maximum of 10 show the popup,
                    // while 12 children or a detached list return without change.
                    if (!dropDownList2.isAttachedToWindow() || dropDownHolder.dropDownList.getCount() <= dropDownHolder.dropDownList.getChildCount() || dropDownHolder.dropDownList.getChildCount() > dropDownHolder.maxChildCount) {
                        return;
                    }
                    dropDownHolder.popup.setInputMethodMode(2);
                    dropDownHolder.show();
                    return;
                }
                return;
        }
    }
}
