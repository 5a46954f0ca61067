/*
 * Static helper that empties the LongSparseArray passed to it.
 */
package unnamed;

import android.util.LongSparseArray;

public abstract class SparseArrayUtils {
    public static void clearLongArray(LongSparseArray array) {
        array.clear();
    }
}
