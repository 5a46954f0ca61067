/*
 * Reads four attributes from a styled attribute set into public fields; an attribute that is not
 * present leaves its field unchanged, since each field's current value serves as the default.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

public final class ViewAttributeReader {
    public float weight;
    public float ratio;
    public int flags;
    public int mode;
    public ViewAttributeReader() {
    }

    public final void readAttributes(Context context, AttributeSet attrs) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, ThemeAttrIds.buttonAttrIds);
        for (int i = 0; i < obtainStyledAttributes.getIndexCount(); i++) {
            int index = obtainStyledAttributes.getIndex(i);
            // Only indices 1, 0, 4 and 3 are read; any other index is skipped.
            if (index == 1) {
                this.weight = obtainStyledAttributes.getFloat(index, this.weight);
            } else if (index == 0) {
                int i2 = obtainStyledAttributes.getInt(index, this.mode);
                this.mode = i2;
                // The raw int is used as an index into ModeLookup.modes and replaced by that
                // entry, so a value outside the table throws ArrayIndexOutOfBoundsException.
                this.mode = ModeLookup.modes[i2];
            } else if (index == 4) {
                this.flags = obtainStyledAttributes.getInt(index, this.flags);
            } else if (index == 3) {
                this.ratio = obtainStyledAttributes.getFloat(index, this.ratio);
            }
        }
        // The TypedArray must not be used after recycle.
        obtainStyledAttributes.recycle();
    }
}
