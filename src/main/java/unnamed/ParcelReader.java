/*
 * Reads and writes tagged fields in a Parcel, each laid out as a size int, a tag int, then the
 * data. beginField writes a zero size and the tag, then fills in the previous field's size once
 * the next field starts. findField walks forward by those sizes until it meets the wanted tag.
 */
package unnamed;

import android.os.Parcel;
import android.util.SparseIntArray;

public final class ParcelReader extends VersionedSerializer {
    public final Parcel parcel;
    public final String indent;
    public final int endPosition;
    public final int startPosition;
    /**
     * Maps each tag to the offset of its size slot, so that slot can be filled in later.
     */
    public final SparseIntArray positions = new SparseIntArray();

    public int position;

    // 当前正在写入的字段
    public int currentField = -1;
    // 最近一次读到的字段编号
    public int currentKey = -1;

    public ParcelReader(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new MapCollectionsView(), new MapCollectionsView(), new MapCollectionsView());
    }

    public ParcelReader(Parcel parcel, int start, int end, String indent,
                        MapCollectionsView readersMap, MapCollectionsView map, MapCollectionsView map2) {
        super(readersMap, map, map2);
        this.parcel = parcel;
        this.startPosition = start;
        this.endPosition = end;
        this.position = start;
        this.indent = indent;
    }

    @Override
    public ParcelReader createChild() {
        int offset = parcel.dataPosition();
        // If nothing has been scanned yet, the child is bounded by this reader's end; otherwise it
        // is bounded by the current position.
        int end = position == startPosition ? endPosition : position;
        return new ParcelReader(parcel, offset, end, indent + "  ", readCache, writeCache, classCache);
    }

    @Override
    public boolean findField(int field) {
        while (position < endPosition) {
            if (currentKey == field) {
                return true;
            } else if (String.valueOf(currentKey).compareTo(String.valueOf(field)) > 0) {
                return false;
            }
            parcel.setDataPosition(position);
            int size = parcel.readInt();
            currentKey = parcel.readInt();
            position += size;
        }
        return currentKey == field;
    }

    @Override
    public void beginField(int tag) {
        if (currentField >= 0) {
            int pos = positions.get(currentField);
            int pos2 = parcel.dataPosition();
            // The length counts from the size slot, so a field with 8 data bytes stores 16.
            int length = pos2 - pos;
            parcel.setDataPosition(pos);
            parcel.writeInt(length);
            parcel.setDataPosition(pos2);
        }
        currentField = tag;
        positions.put(tag, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(tag);
    }
}
