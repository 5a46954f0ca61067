package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CREATOR of the saved states: kind 5 makes SavedState, kind 9 SavedState2. A parcel read
 * without a class loader passes null.
 */
public final class SavedStateCreator implements Parcelable.ClassLoaderCreator {
    public final int kind;

    public SavedStateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel, ClassLoader loader) {
        if (this.kind == 5) {
            return new SavedState(parcel, loader);
        }
        return new SavedState2(parcel, loader);
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        return createFromParcel(parcel, null);
    }

    @Override
    public Object[] newArray(int size) {
        if (this.kind == 5) {
            return new SavedState[size];
        }
        return new SavedState2[size];
    }
}
