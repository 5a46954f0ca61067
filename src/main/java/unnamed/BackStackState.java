/*
 * Captures a back-stack TransactionRecord as flat arrays and scalars so it can be written to a
 * Parcel and rebuilt from one. The record constructor packs each op into five ints, an owner id
 * and two state ordinals, and refuses records that were not added to the back stack. writeToParcel
 * and the Parcel constructor must handle the fields in the same order, because a Parcel carries no
 * field names.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public final class BackStackState implements Parcelable {
    public static final Parcelable.Creator<BackStackState> CREATOR = new StateCreator(2);
    public final int[] opData;
    public final ArrayList ownerIds;
    public final int[] currentStates;
    public final int[] targetStates;
    public final int transitionKind;
    public final String name;
    public final int index;
    public final int titleRes;
    public final CharSequence title;
    public final int shortTitleRes;
    public final CharSequence shortTitle;
    public final ArrayList sharedSourceNames;
    public final ArrayList sharedTargetNames;
    public final boolean reorderingAllowed;

    public final int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format: any change must be mirrored in BackStackState(Parcel),
     * or every later field is read from the wrong offset.
     */
    public final void writeToParcel(Parcel parcel, int i) {
        parcel.writeIntArray(this.opData);
        parcel.writeStringList(this.ownerIds);
        parcel.writeIntArray(this.currentStates);
        parcel.writeIntArray(this.targetStates);
        parcel.writeInt(this.transitionKind);
        parcel.writeString(this.name);
        parcel.writeInt(this.index);
        parcel.writeInt(this.titleRes);
        TextUtils.writeToParcel(this.title, parcel, 0);
        parcel.writeInt(this.shortTitleRes);
        TextUtils.writeToParcel(this.shortTitle, parcel, 0);
        parcel.writeStringList(this.sharedSourceNames);
        parcel.writeStringList(this.sharedTargetNames);
        // Stored as 1 or 0; the reading side treats any nonzero value as true.
        parcel.writeInt(this.reorderingAllowed ? 1 : 0);
    }

    public BackStackState(TransactionRecord record) {
        int size = record.ops.size();
        // Five ints per op: priority, left, top, right, bottom. For 2 ops the array has 10 slots,
        // and the second op fills slots 5 to 9.
        this.opData = new int[size * 5];
        // A record not on the back stack skips all of the field setup and reaches the
        // IllegalStateException below.
        if (record.addedToBackStack) {
            this.ownerIds = new ArrayList(size);
            this.currentStates = new int[size];
            this.targetStates = new int[size];
            int i = 0;
            for (int i2 = 0; i2 < size; i2++) {
                ViewState viewState = (ViewState) record.ops.get(i2);
                int i3 = i + 1;
                this.opData[i] = viewState.priority;
                HostFragment hostFragment = (HostFragment) viewState.owner;
                // A missing owner stores null, so ownerIds positions still line up with op
                // indices.
                this.ownerIds.add(hostFragment != null ? hostFragment.uniqueId : null);
                int[] data = this.opData;
                data[i3] = viewState.left;
                data[i + 2] = viewState.top;
                data[i + 3] = viewState.right;
                data[i + 4] = viewState.bottom;
                // Enum ordinals, not names, are saved, so reordering the state enum's constants
                // changes how saved data is read back.
                this.currentStates[i2] = viewState.currentState.ordinal();
                this.targetStates[i2] = viewState.targetState.ordinal();
                i += 5;
            }
            this.transitionKind = record.transitionKind;
            this.name = record.name;
            this.index = record.index;
            this.titleRes = record.titleRes;
            this.title = record.title;
            this.shortTitleRes = record.shortTitleRes;
            this.shortTitle = record.shortTitle;
            // These are the record's own list objects, not copies, so later changes to the
            // record's lists show up here until the state is parceled.
            this.sharedSourceNames = record.sharedSourceNames;
            this.sharedTargetNames = record.sharedTargetNames;
            this.reorderingAllowed = record.reorderingAllowed;
            return;
        }
        throw new IllegalStateException("Not on back stack");
    }

    public BackStackState(Parcel parcel) {
        this.opData = parcel.createIntArray();
        this.ownerIds = parcel.createStringArrayList();
        this.currentStates = parcel.createIntArray();
        this.targetStates = parcel.createIntArray();
        this.transitionKind = parcel.readInt();
        this.name = parcel.readString();
        this.index = parcel.readInt();
        this.titleRes = parcel.readInt();
        this.title = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        this.shortTitleRes = parcel.readInt();
        this.shortTitle = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        this.sharedSourceNames = parcel.createStringArrayList();
        this.sharedTargetNames = parcel.createStringArrayList();
        this.reorderingAllowed = parcel.readInt() != 0;
    }
}
