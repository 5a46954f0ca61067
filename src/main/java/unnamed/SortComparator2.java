/*
 * Comparator whose ordering is chosen by mode. Mode 0 orders Views by descending Z. Mode 1 orders
 * RecyclerState entries. Mode 2 orders IndexedEntry objects by ascending index, and any other mode
 * orders Views by ascending top. Modes 0 and 1 return from inside their cases, while mode 2 and
 * the default fill left and right for the shared subtraction after the switch.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Comparator;
import java.util.WeakHashMap;
import androidx.core.view.ViewCompat;

public final class SortComparator2 implements Comparator {
    public final int mode;

    public SortComparator2(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object first, Object second) {
        int mode = this.mode;
        // i starts at 1 and is overwritten only where a different result is needed. Mode 1 returns
        // this 1 whenever the first entry sorts later.
        int i = 1;
        int left;
        int right;
        switch (mode) {
            case 0:
                {
                    // higher Z first
                    View view = (View) first;
                    View view1 = (View) second;
                    WeakHashMap viewMap = ViewCompatRegistry.viewProperties;
                    // ViewCompat.getZ combines elevation and translationZ. Z values 4 and 2 return
                    // -1, which puts the higher view first, and equal values return 0.
                    float z = ViewCompat.getZ(view);
                    float z1 = ViewCompat.getZ(view1);
                    if (z > z1) {
                        i = -1;
                    } else if (!(z < z1)) {
                        i = 0;
                    }
                    return i;
                }
            case 1:
                {
                    // entries with a RecyclerView first, then immediate ones,
                    // then larger velocity, then smaller distance
                    RecyclerState state = (RecyclerState) first;
                    RecyclerState state1 = (RecyclerState) second;
                    RecyclerView view = state.view;
                    // The two entries differ in whether they have a view. If first has none, the
                    // result is 1 and first sorts after; otherwise it is -1.
                    if ((view == null ? 1 : 0) != (state1.view == null ? 1 : 0)) {
                        if (view == null) {
                            return i;
                        }
                    } else {
                        boolean immediate = state.visible;
                        if (immediate == state1.visible) {
                            // Count is compared in descending order: counts 5 and 3 give 3 - 5 =
                            // -2, so the entry with 5 comes first. Ties fall through to ascending
                            // end.
                            i = state1.count - state.count;
                            if (i != 0) {
                                return i;
                            }
                            i = state.end - state1.end;
                            if (i != 0) {
                                return i;
                            }
                            return 0;
                        }
                        // visible differs between the two entries: if first is not visible it
                        // returns 1 and sorts after, and otherwise the code falls through to -1.
                        if (!immediate) {
                            return i;
                        }
                    }
                    return -1;
                }
            case 2:
                {
                    IndexedEntry entry = (IndexedEntry) first;
                    IndexedEntry entry1 = (IndexedEntry) second;
                    left = entry.index;
                    right = entry1.index;
                    break;
                }
            default:
                {
                    View view = (View) first;
                    View view1 = (View) second;
                    // getTop is measured relative to the parent, so this ordering only makes sense
                    // for views that share a parent.
                    left = view.getTop();
                    right = view1.getTop();
                    break;
                }
        }
        // The subtraction gives ascending order; for example, tops 10 and 40 give -30.
        return left - right;
    }
}
