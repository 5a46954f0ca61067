/*
 * Parcelable creator for BackStackState: createFromParcel hands the parcel to BackStackState's own
 * constructor, and newArray returns an array of nulls of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CREATOR of BackStackState: reads it back with its Parcel constructor.
 */
public final class StateCreator implements Parcelable.Creator<BackStackState> {
    public final int kind;

    public StateCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public BackStackState createFromParcel(Parcel parcel) {
        return new BackStackState(parcel);
    }

    @Override
    public BackStackState[] newArray(int size) {
        return new BackStackState[size];
    }
}
