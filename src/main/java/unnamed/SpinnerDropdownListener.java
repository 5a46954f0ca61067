/*
 * Lets a drag that starts on the spinner open its dropdown and pass the rest of the touch stream
 * to it, so an item can be chosen in one gesture. getPopup names the dropdown that receives the
 * forwarded events. onForwardingStarted shows the spinner's popup if it is hidden and returns true
 * to accept forwarding.
 */
package unnamed;

import androidx.appcompat.view.menu.ShowableListMenu;
import androidx.appcompat.widget.ForwardingListener;

public final class SpinnerDropdownListener extends ForwardingListener {

    public final SpinnerDropdown listener;

    public final CompatSpinner spinner;

    public SpinnerDropdownListener(CompatSpinner spinner, CompatSpinner source, SpinnerDropdown popup) {
        super(source);
        this.spinner = spinner;
        this.listener = popup;
    }
    @Override
    public final ShowableListMenu getPopup() {
        return listener;
    }

    @Override
    public final boolean onForwardingStarted() {
        CompatSpinner spinner = this.spinner;
        // Showing the popup only when it is not already open avoids reopening a visible dropdown.
        if (!spinner.getInternalPopup().isShowing()) {
            spinner.popup.show(spinner.getTextDirection(), spinner.getTextAlignment());
        }
        return true;
    }
}
