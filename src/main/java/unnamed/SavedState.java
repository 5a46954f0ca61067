package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import androidx.customview.view.AbsSavedState;
import androidx.recyclerview.widget.RecyclerView;

public final class SavedState extends AbsSavedState {

    public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator(5);

    /**
     * Internal saved state.
     */
    public Parcelable state;

    public SavedState(Parcel parcel, ClassLoader loader) {
        super(parcel, loader);
        // Falls back to the layout manager's class loader when none is given, so the nested Parcelable can
        // still be created.
        state = parcel.readParcelable(loader != null ? loader : RecyclerView.LayoutManager.class.getClassLoader());
    }

    public SavedState(Parcelable superState) {
        super(superState);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        // Written after the super state, matching the read order in the parcel constructor.
        out.writeParcelable(state, 0);
    }
}
