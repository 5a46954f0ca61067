package unnamed;

import android.content.Context;
import android.widget.Spinner;

/** Spinner whose rows open in a SpinnerDropdown popup. */
public class CompatSpinner extends Spinner {
    public SpinnerDropdown popup;

    public CompatSpinner(Context context) {
        super(context);
    }

    public SpinnerDropdown getInternalPopup() {
        return popup;
    }
}
