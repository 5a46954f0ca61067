package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.PopupWindow;

/**
 * Dropdown popup of a CompatSpinner. visibleRect receives the anchor's visible part on layout
 * changes; the popup is as wide as the anchor.
 */
public class SpinnerDropdown extends DropDownHolder {
    public final Rect visibleRect = new Rect();

    public SpinnerDropdown(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.modal = true;
    }

    public void updateLayout() {
        popup.setWidth(anchorView.getWidth());
    }

    /** Shows the rows as a single-choice list in the spinner's text direction and alignment. */
    public void show(int textDirection, int textAlignment) {
        updateLayout();
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        show();
        dropDownList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        dropDownList.setTextDirection(textDirection);
        dropDownList.setTextAlignment(textAlignment);
    }
}
