/*
 * Reads and writes a view's accessibility state description; these View methods exist only from
 * API 30 onward.
 */
package unnamed;

import android.view.View;

public abstract class ViewStateCompat {

    public static CharSequence getStateDescription(View view) {
        return view.getStateDescription();
    }

    public static void setStateDescription(View view, CharSequence stateDescription) {
        view.setStateDescription(stateDescription);
    }
}
