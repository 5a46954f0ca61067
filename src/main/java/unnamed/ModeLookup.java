package unnamed;

import android.view.View;

/**
 * View visibility by the index of the visibility attribute (ConstraintSet's visibility flags).
 */
public final class ModeLookup {
    public static final int[] modes = {View.VISIBLE, View.INVISIBLE, View.GONE};

    private ModeLookup() {
    }
}
