package unnamed;

import android.view.View;

/** Menu popup that shows one menu at a time in a single popup window. */
public class SingleMenuPopup {
    public final MenuPopupPresenter popup;
    public View shownAnchor;

    public SingleMenuPopup(MenuPopupPresenter popup) {
        this.popup = popup;
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            popup.dismiss();
        }
    }
}
