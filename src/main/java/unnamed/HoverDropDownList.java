package unnamed;

import android.content.Context;

/** Dropdown list of a menu popup; it keeps the listener that hover events over its items go to. */
public class HoverDropDownList extends DropDownList {
    public MenuCallback hoverListener;

    public HoverDropDownList(Context context, boolean hijackFocus) {
        super(context, hijackFocus);
    }

    public void setHoverListener(MenuCallback listener) {
        this.hoverListener = listener;
    }
}
