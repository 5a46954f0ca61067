package unnamed;

import android.view.View;
import android.widget.AutoCompleteTextView;

/**
 * The end icon of a drop-down text field: follows whether the field's popup is showing
 * (activated and turned over while it is open).
 */
public final class DropdownHelper {
    public final AutoCompleteTextView dropdown;
    public final View endIcon;
    public boolean lastPopupShowing;

    public DropdownHelper(AutoCompleteTextView dropdown, View endIcon) {
        this.dropdown = dropdown;
        this.endIcon = endIcon;
    }

    public final void setPopupState(boolean showing) {
        if (endIcon == null) {
            return;
        }
        endIcon.setActivated(showing);
        endIcon.setRotation(showing ? 180f : 0f);
    }
}
