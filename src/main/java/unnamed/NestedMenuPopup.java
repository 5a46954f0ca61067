package unnamed;

import android.view.View;

import java.util.ArrayList;

/** Menu popup that shows a submenu as a further level beside its parent (NestedMenuEntry each). */
public class NestedMenuPopup {
    public final ArrayList shownMenus = new ArrayList();
    public View shownAnchor;

    public boolean isShowing() {
        return shownMenus.size() > 0 && ((NestedMenuEntry) shownMenus.get(0)).window.isShowing();
    }

    /** Dismisses the levels from the innermost out. */
    public void dismiss() {
        for (int i = shownMenus.size() - 1; i >= 0; i--) {
            NestedMenuEntry entry = (NestedMenuEntry) shownMenus.get(i);
            if (entry.window.isShowing()) {
                entry.window.dismiss();
            }
        }
    }
}
