package unnamed;

import android.content.Context;
import android.widget.ListView;

import com.evbevan.mixia.R;

/**
 * The list shown in a dropdown popup. With hijackFocus it acts as focused, and while the selection
 * is hidden it reports touch mode so that no row shows as selected.
 */
public class DropDownList extends ListView {
    public final boolean hijackFocus;
    public boolean listSelectionHidden;

    public DropDownList(Context context, boolean hijackFocus) {
        super(context, null, R.attr.dropDownListViewStyle);
        this.hijackFocus = hijackFocus;
        setCacheColorHint(0);
    }

    public void setListSelectionHidden(boolean hidden) {
        this.listSelectionHidden = hidden;
    }

    @Override
    public boolean isInTouchMode() {
        return (hijackFocus && listSelectionHidden) || super.isInTouchMode();
    }

    @Override
    public boolean hasWindowFocus() {
        return hijackFocus || super.hasWindowFocus();
    }

    @Override
    public boolean isFocused() {
        return hijackFocus || super.isFocused();
    }

    @Override
    public boolean hasFocus() {
        return hijackFocus || super.hasFocus();
    }
}
