package unnamed;

/**
 * Opens the spinner's dropdown popup when touch forwarding starts.
 */
public final class SpinnerDropdownListener extends TouchForwardingListener {

    public final DropdownPopup listener;

    public final CompatSpinner spinner;

    public SpinnerDropdownListener(CompatSpinner spinner, CompatSpinner source, DropdownPopup popup) {
        super(source);
        this.spinner = spinner;
        this.listener = popup;
    }
    @Override
    public final ShowableMenu getPopupListener() {
        return listener;
    }

    @Override
    public final boolean showDropdown() {
        CompatSpinner spinner = this.spinner;
        // The popup is shown only if it is not already showing, and true is returned either way.
        if (!spinner.getInternalPopup().isShowing()) {
            // The popup takes the spinner's text direction and alignment.
            spinner.popup.show(SpinnerApi17Helper.getTextDirection(spinner), SpinnerApi17Helper.getTextAlignment(spinner));
        }
        return true;
    }
}
