package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedState extends SavedStateBase {

    public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator(5);

    /**
     * Internal saved state.
     */
    public Parcelable state;

    public SavedState(Parcel parcel, ClassLoader loader) {
        super(parcel, loader);
        // Falls back to LayoutHost's class loader when none is given, so the nested Parcelable can
        // still be created.
        state = parcel.readParcelable(loader != null ? loader : LayoutHost.class.getClassLoader());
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
