/*
 * Saved view state that keeps a selected index and an expanded flag on top of the parent's state.
 * Fields are written and read in the same order, index then flag, and that order must match.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.customview.view.AbsSavedState;

public final class SavedState2 extends AbsSavedState {
    public static final Parcelable.Creator<SavedState2> CREATOR = new SavedStateCreator(9);
    public boolean expanded;
    public int selectedIndex;

    public SavedState2(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        this.selectedIndex = parcel.readInt();
        // The flag is stored as an int, 1 or 0, and any non-zero value reads back as true.
        this.expanded = parcel.readInt() != 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(this.selectedIndex);
        parcel.writeInt(this.expanded ? 1 : 0);
    }

    /**
     * Fresh state from this constructor starts with index 0 and the flag false.
     */
    public SavedState2(Parcelable parcelable) {
        super(parcelable);
    }
}
