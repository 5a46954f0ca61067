/*
 * Map from long keys to values, kept as two parallel arrays sorted by key and searched with
 * Toaster.binarySearch. A value equal to DELETED counts as absent; gc squeezes such slots out and
 * is run before any read that depends on positions or count while the garbage flag is set.
 * Capacity grows in steps whose byte size is 2^n - 12.
 */
package unnamed;

public final class LongSparseArray2 implements Cloneable {
    public static final Object DELETED = new Object();
    public boolean garbage = false;
    public long[] keys;
    public int size;
    public Object[] values;

    /**
     * Picks the smallest n from 4 up with 2^n - 12 at least 80: 4, 20 and 52 are too small, 116
     * fits, so both arrays start with 116 / 8 = 14 slots.
     */
    public LongSparseArray2() {
        int i = 4;
        int i2;
        while (true) {
            i2 = 80;
            if (i >= 32) {
                break;
            }
            i2 = (1 << i) - 12;
            if (80 <= i2) {
                break;
            }
            i++;
        }
        int i3 = i2 / 8;
        this.keys = new long[i3];
        this.values = new Object[i3];
    }

    public final void put(long j, Long l) {
        int i2 = this.size;
        // A key larger than the last one, or any key into an empty map, is appended at the end
        // without a search; every other key goes through putInternal.
        if (i2 == 0 || j > this.keys[i2 - 1]) {
            // Compacting first can free slots and avoid growing the arrays.
            if (this.garbage && i2 >= this.keys.length) {
                gc();
            }
            int i3 = this.size;
            if (i3 >= this.keys.length) {
                // grow to the smallest (2^n - 12) byte budget that fits one more entry
                int byteSize = (i3 + 1) * 8;
                for (int n = 4; n < 32; n++) {
                    int candidate = (1 << n) - 12;
                    if (byteSize <= candidate) {
                        byteSize = candidate;
                        break;
                    }
                }
                int idealLongArraySize = byteSize / 8;
                long[] jArr = new long[idealLongArraySize];
                Object[] objArr = new Object[idealLongArraySize];
                long[] jArr2 = this.keys;
                System.arraycopy(jArr2, 0, jArr, 0, jArr2.length);
                Object[] objArr2 = this.values;
                System.arraycopy(objArr2, 0, objArr, 0, objArr2.length);
                this.keys = jArr;
                this.values = objArr;
            }
            this.keys[i3] = j;
            this.values[i3] = l;
            this.size = i3 + 1;
            return;
        }
        putInternal(j, l);
    }

    @Override // java.lang.Object
    public final LongSparseArray2 clone() {
        try {
            LongSparseArray2 longSparseArray2 = (LongSparseArray2) super.clone();
            longSparseArray2.keys = this.keys.clone();
            longSparseArray2.values = this.values.clone();
            return longSparseArray2;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Values are nulled so they can be collected; keys and capacity are kept, and garbage is reset
     * since no slots remain.
     */
    public final void clear() {
        int i = this.size;
        Object[] objArr = this.values;
        for (int i2 = 0; i2 < i; i2++) {
            objArr[i2] = null;
        }
        this.size = 0;
        this.garbage = false;
    }

    /**
     * Moves each live entry down over deleted ones while keeping key order: keys 1, 2, 3 with
     * values a, DELETED, c become keys 1, 3 with values a, c and size 2.
     */
    public final void gc() {
        int i = this.size;
        long[] jArr = this.keys;
        Object[] objArr = this.values;
        int i2 = 0;
        for (int i3 = 0; i3 < i; i3++) {
            Object obj = objArr[i3];
            if (obj != DELETED) {
                if (i3 != i2) {
                    jArr[i2] = jArr[i3];
                    objArr[i2] = obj;
                    objArr[i3] = null;
                }
                i2++;
            }
        }
        this.garbage = false;
        this.size = i2;
    }

    /**
     * Returns the given default when the key is missing or its slot is marked DELETED.
     */
    public final Object get(long j, Long l) {
        int binarySearch = Toaster.binarySearch(this.keys, this.size, j);
        if (binarySearch >= 0) {
            Object obj = this.values[binarySearch];
            if (obj != DELETED) {
                return obj;
            }
        }
        return l;
    }

    /**
     * Inserts or replaces at the key's sorted position; a negative search result is read as the
     * bitwise complement of the insertion point.
     */
    public final void putInternal(long j, Object l) {
        int binarySearch = Toaster.binarySearch(this.keys, this.size, j);
        if (binarySearch >= 0) {
            this.values[binarySearch] = l;
            return;
        }
        int i = ~binarySearch;
        int i2 = this.size;
        if (i < i2) {
            Object[] objArr = this.values;
            // A deleted slot right at the insertion point is reused in place, with no shifting.
            if (objArr[i] == DELETED) {
                this.keys[i] = j;
                objArr[i] = l;
                return;
            }
        }
        if (this.garbage && i2 >= this.keys.length) {
            gc();
            // Compaction moves entries, so the insertion point is searched again.
            i = ~Toaster.binarySearch(this.keys, this.size, j);
        }
        int i3 = this.size;
        if (i3 >= this.keys.length) {
            // grow to the smallest (2^n - 12) byte budget that fits one more entry
            int byteSize = (i3 + 1) * 8;
            for (int n = 4; n < 32; n++) {
                int candidate = (1 << n) - 12;
                if (byteSize <= candidate) {
                    byteSize = candidate;
                    break;
                }
            }
            int idealLongArraySize = byteSize / 8;
            long[] jArr = new long[idealLongArraySize];
            Object[] objArr2 = new Object[idealLongArraySize];
            long[] jArr2 = this.keys;
            System.arraycopy(jArr2, 0, jArr, 0, jArr2.length);
            Object[] objArr3 = this.values;
            System.arraycopy(objArr3, 0, objArr2, 0, objArr3.length);
            this.keys = jArr;
            this.values = objArr2;
        }
        // Shifts the tail right by one to open the slot: keys 10, 30 with new key 20 give
        // insertion point 1, 30 moves to index 2 and 20 is written at 1.
        int i4 = this.size - i;
        if (i4 != 0) {
            long[] jArr3 = this.keys;
            int i5 = i + 1;
            System.arraycopy(jArr3, i, jArr3, i5, i4);
            Object[] objArr4 = this.values;
            System.arraycopy(objArr4, i, objArr4, i5, this.size - i);
        }
        this.keys[i] = j;
        this.values[i] = l;
        this.size++;
    }

    public final int size() {
        // Compacts first so the count excludes deleted slots.
        if (this.garbage) {
            gc();
        }
        return this.size;
    }

    @Override
    public final String toString() {
        if (size() <= 0) {
            return "{}";
        }
        // Reserves about 28 characters per entry; a value that is this map itself prints as a
        // marker rather than recursing without end.
        StringBuilder sb = new StringBuilder(this.size * 28);
        sb.append('{');
        for (int i2 = 0; i2 < this.size; i2++) {
            if (i2 > 0) {
                sb.append(", ");
            }
            if (this.garbage) {
                gc();
            }
            sb.append(this.keys[i2]);
            sb.append('=');
            Object valueAt = valueAt(i2);
            if (valueAt != this) {
                sb.append(valueAt);
            } else {
                sb.append("(this Map)");
            }
        }
        sb.append('}');
        return sb.toString();
    }

    /**
     * The index counts live entries only, since deleted slots are removed before the lookup.
     */
    public final Object valueAt(int i) {
        if (this.garbage) {
            gc();
        }
        return this.values[i];
    }
}
