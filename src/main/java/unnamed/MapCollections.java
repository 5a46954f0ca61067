/*
 * Adapts two backing stores to one index-based interface: mode 0 reads the key and value slots of
 * a MapCollectionsView map, and any other mode reads a HashArraySet, where each element serves as
 * both key and value. Every col method casts data according to mode, so data must match the mode
 * given at construction. setEquals and colToArray follow the java.util Set.equals and
 * Collection.toArray(T[]) rules.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Map;
import java.util.Set;

public final class MapCollections {
    public final int mode;
    public final Object data;
    public MapSetView entrySetCache;
    public MapSetView keySetCache;
    public ValuesCollection valuesCollection;

    public MapCollections(int mode, Object data) {
        this.mode = mode;
        this.data = data;
    }

    public static boolean setEquals(Set set, Object other) {
        if (set == other) {
            return true;
        }
        if (other instanceof Set) {
            Set set2 = (Set) other;
            try {
                return set.size() == set2.size() && set.containsAll(set2);
            } catch (NullPointerException | ClassCastException unused) {
                return false;
            }
        }
        return false;
    }

    public final void clearAll() {
        switch (this.mode) {
            case 0:
                ((MapCollectionsView) this.data).clear();
                return;
            default:
                ((HashArraySet) this.data).clear();
                return;
        }
    }

    public final Object colGet(int i, int i2) {
        switch (this.mode) {
            case 0:
                // i2 picks the slot: 0 for the key, anything else for the value. Set mode ignores
                // i2.
                return i2 == 0 ? ((MapCollectionsView) this.data).keyAt(i) : ((MapCollectionsView) this.data).valueAt(i);
            default:
                return ((HashArraySet) this.data).array[i];
        }
    }

    public final Map getMap() {
        switch (this.mode) {
            case 0:
                return (MapCollectionsView) this.data;
            default:
                throw new UnsupportedOperationException("not a map");
        }
    }

    public final int colSize() {
        switch (this.mode) {
            case 0:
                return ((MapCollectionsView) this.data).size();
            default:
                return ((HashArraySet) this.data).size;
        }
    }

    public final int colIndexOfKey(Object obj) {
        int indexOfNull;
        switch (this.mode) {
            case 0:
                indexOfNull = ((MapCollectionsView) this.data).indexOfKey(obj);
                return indexOfNull;
            default:
                HashArraySet arraySet = (HashArraySet) this.data;
                // Null has its own lookup since it has no hashCode.
                indexOfNull = obj == null ? arraySet.indexOfNull() : arraySet.indexOf(obj.hashCode(), obj);
                return indexOfNull;
        }
    }

    public final int colIndexOfValue(Object obj) {
        int indexOfNull;
        switch (this.mode) {
            case 0:
                indexOfNull = ((MapCollectionsView) this.data).indexOfValue(obj);
                return indexOfNull;
            default:
                HashArraySet arraySet = (HashArraySet) this.data;
                // In set mode a value is the element itself, so this lookup matches colIndexOfKey.
                indexOfNull = obj == null ? arraySet.indexOfNull() : arraySet.indexOf(obj.hashCode(), obj);
                return indexOfNull;
        }
    }

    public final void colRemoveAt(int i) {
        switch (this.mode) {
            case 0:
                ((MapCollectionsView) this.data).removeAt(i);
                return;
            default:
                ((HashArraySet) this.data).removeAt(i);
                return;
        }
    }

    public final Object[] colToArray(Object[] objArr, int i) {
        int colSize = colSize();
        // A too-small array is replaced by a new one of the same component type, so a String[]
        // stays a String[].
        if (objArr.length < colSize) {
            objArr = (Object[]) Array.newInstance(objArr.getClass().getComponentType(), colSize);
        }
        for (int i2 = 0; i2 < colSize; i2++) {
            objArr[i2] = colGet(i2, i);
        }
        if (objArr.length > colSize) {
            // One null right after the last element marks the end. Example: 2 elements copied into
            // a length-5 array give a, b, null, and the last two old slots stay untouched.
            objArr[colSize] = null;
        }
        return objArr;
    }
}
