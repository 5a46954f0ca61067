package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.ShowableListMenu;

/**
 * List popup window the popup copies build on: a popup window holding a dropdown list of the
 * adapter's rows, shown below the anchor view. maxChildCount caps the rows the popup grows to.
 */
public class DropDownHolder implements ShowableListMenu {
    public final Context context;
    public final PopupWindow popup;
    public DropDownList dropDownList;
    public ListAdapter adapter;
    public View anchorView;
    public boolean modal;
    public int maxChildCount = Integer.MAX_VALUE;

    public DropDownHolder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this.context = context;
        this.popup = new PopupWindow(context, attrs, defStyleAttr, defStyleRes);
        this.popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    public DropDownList createHoverPopupList(Context context, boolean hijackFocus) {
        return new DropDownList(context, hijackFocus);
    }

    /** Builds the list on first show, then shows the popup or updates it when already showing. */
    @Override
    public void show() {
        if (dropDownList == null) {
            dropDownList = createHoverPopupList(context, !modal);
            dropDownList.setAdapter(adapter);
            popup.setContentView(dropDownList);
        }
        if (popup.isShowing()) {
            popup.update(anchorView, -1, -1);
        } else {
            popup.showAsDropDown(anchorView);
        }
    }

    @Override
    public void dismiss() {
        popup.dismiss();
    }

    @Override
    public boolean isShowing() {
        return popup.isShowing();
    }

    @Override
    public ListView getListView() {
        return dropDownList;
    }
}
