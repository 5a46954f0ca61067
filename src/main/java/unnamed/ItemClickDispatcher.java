/*
 * Sends a list item click to one of three owners picked by mode: a SpinnerDropdown, a
 * DropdownTextView's popup, or a SearchView. Each branch casts target to the type its mode
 * expects, so a mode paired with the wrong target fails with ClassCastException.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

public final class ItemClickDispatcher implements AdapterView.OnItemClickListener {
    public final int mode;
    public final Object target;

    public ItemClickDispatcher(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        switch (this.mode) {
            case 0:
                SpinnerDropdown dropdown = (SpinnerDropdown) this.target;
                // Mode 0 selects the clicked position on the owning spinner, forwards a click only
                // if the owner has a listener, then closes the dropdown.
                dropdown.owner.setSelection(i);
                if (dropdown.owner.getOnItemClickListener() != null) {
                    dropdown.owner.performItemClick(view, i, dropdown.adapter.getItemId(i));
                }
                dropdown.dismiss();
                return;
            case 1:
                DropdownTextView textView = (DropdownTextView) this.target;
                ListPopup listPopup = textView.popup;
                // A negative position means no row was given. The popup's current selection is
                // used while the popup is showing, and null when it is hidden.
                DropdownTextView.applySelection(textView, i < 0 ? !listPopup.window.isShowing() ? null : listPopup.list.getSelectedItem() : textView.getAdapter().getItem(i));
                AdapterView.OnItemClickListener onItemClickListener = textView.getOnItemClickListener();
                if (onItemClickListener != null) {
                    // When the view or position is missing, all three values come from the popup
                    // list. With the popup hidden they fall back to null, -1 and Long.MIN_VALUE.
                    if (view == null || i < 0) {
                        if (!listPopup.window.isShowing()) {
                            view = null;
                        } else {
                            view = listPopup.list.getSelectedView();
                        }
                        if (!listPopup.window.isShowing()) {
                            i = -1;
                        } else {
                            i = listPopup.list.getSelectedItemPosition();
                        }
                        if (!listPopup.window.isShowing()) {
                            j = Long.MIN_VALUE;
                        } else {
                            j = listPopup.list.getSelectedItemId();
                        }
                    }
                    // The listener receives the popup's own list as the adapter view, not the one
                    // passed in.
                    onItemClickListener.onItemClick(listPopup.list, view, i, j);
                }
                // The popup closes even when no listener is set.
                listPopup.dismiss();
                return;
            // Any other mode passes only the position to the SearchView target.
            default:
                ((SearchView) this.target).n(i);
                return;
        }
    }
}
