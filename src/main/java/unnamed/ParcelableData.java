/*
 * Flattens several lists, an array, a position and a title into a Parcel; CREATOR, a ParcelCreator
 * variant, rebuilds instances from one.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ParcelableData implements Parcelable {
    /** Items list */
    public ArrayList items;
    /** Tags reference */
    public ArrayList tags;
    /** Attachments array */
    public BackStackState[] attachments;
    /** Position index */
    public int position;
    /** Title string */
    public String title;
    /** Names list */
    public ArrayList names;
    /** Entries list */
    public ArrayList entries;
    /** Records list */
    public ArrayList records;

    /** Parcelable creator */
    public static final Parcelable.Creator<ParcelableData> CREATOR = new ParcelCreator(7);

    @Override
    public final int describeContents() {
        // 0 means the flattened data holds no file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The write order is the format: whatever reads this parcel must read the same types in
        // exactly this order, from items through records.
        dest.writeTypedList(this.items);
        dest.writeStringList(this.tags);
        dest.writeTypedArray(this.attachments, flags);
        dest.writeInt(this.position);
        dest.writeString(this.title);
        dest.writeStringList(this.names);
        dest.writeTypedList(this.entries);
        dest.writeTypedList(this.records);
    }
}
