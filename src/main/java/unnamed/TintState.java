package unnamed;

import android.content.res.ColorStateList;

/**
 * Tint of a button icon: its tint list and the drawable state it is read for.
 */
public final class TintState {
    public ColorStateList tintList;
    public int[] stateSet;
}
