/*
 * Keeps a set in two parallel arrays: hashes holds the elements' hash codes in ascending order,
 * and array holds each element at the same index. A lookup binary-searches hashes through
 * Toaster.binarySearch and then scans the neighbouring slots that share the same hash. Adding and
 * removing shift the tail with System.arraycopy. Capacity grows to 4, then 8, then by half again,
 * and it shrinks once the size falls below a third of a capacity above 8. Arrays with capacity 4
 * or 8 are kept for reuse in two static pools, each capped at 10 and guarded by the class lock.
 * Iteration goes through a MapCollections view.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class HashArraySet implements Collection, Set {
    // Freed arrays of size 4 and 8 are cached for reuse: slot 0 links the next cached array, slot 1 holds its hashes.
    public static Object[] smallPool;
    /**
     * Number of arrays chained in smallPool; recycle stops caching once it reaches 10.
     */
    public static int smallPoolSize;
    /**
     * Head of the chain of freed arrays with 8 slots, linked the same way as smallPool.
     */
    public static Object[] bigPool;
    public static int bigPoolSize;
    /**
     * The shared empty arrays are never pooled, because recycle only accepts hash arrays of length
     * 4 or 8.
     */
    public static final int[] EMPTY_HASHES = new int[0];
    public static final Object[] EMPTY_ARRAY = new Object[0];
    /**
     * Created on the first call to iterator and reused after that.
     */
    public MapCollections collectionHelper;
    /**
     * Only the first size entries count; any slots after them can hold stale hashes left over from
     * a pooled array.
     */
    public int[] hashes;
    public Object[] array;
    public int size;

    /**
     * A capacity of 0 shares the empty arrays. A capacity of 4 or 8 may take an array from a pool
     * instead of allocating a new one.
     */
    public HashArraySet(int arrayMapCapacity) {
        super();
        if (arrayMapCapacity == 0) {
            this.hashes = EMPTY_HASHES;
            this.array = EMPTY_ARRAY;
        } else {
            allocArrays(arrayMapCapacity);
        }
        this.size = 0;
    }

    /**
     * Pushes objArr onto the pool that matches its hash length: slot 0 links to the old head, slot
     * 1 holds the hash array, and slots 2 to size-1 are cleared. For example, a full 4-slot array
     * with size 4 has slots 3 and 2 nulled. Other lengths, and pools that already hold 10 arrays,
     * are ignored.
     */
    public static void recycle(int[] iArr, Object[] objArr, int size) {
        if (iArr.length == 8) {
            synchronized (HashArraySet.class) {
                if (bigPoolSize < 10) {
                    objArr[0] = bigPool;
                    objArr[1] = iArr;
                    for (int i = size - 1; i >= 2; i--) {
                        objArr[i] = null;
                    }
                    bigPool = objArr;
                    bigPoolSize++;
                }
            }
        } else if (iArr.length == 4) {
            synchronized (HashArraySet.class) {
                if (smallPoolSize < 10) {
                    objArr[0] = smallPool;
                    objArr[1] = iArr;
                    for (int i2 = size - 1; i2 >= 2; i2--) {
                        objArr[i2] = null;
                    }
                    smallPool = objArr;
                    smallPoolSize++;
                }
            }
        }
    }

    /**
     * For sizes 4 and 8 this pops the pool head, clears its two link slots and reuses its hash
     * array, whose values are stale until the caller copies over them. Any other size, or an empty
     * pool, allocates new arrays.
     */
    public final void allocArrays(int arrayMapSize) {
        if (arrayMapSize == 8) {
            synchronized (HashArraySet.class) {
                Object[] objArr = bigPool;
                if (objArr != null) {
                    this.array = objArr;
                    bigPool = (Object[]) objArr[0];
                    this.hashes = (int[]) objArr[1];
                    objArr[1] = null;
                    objArr[0] = null;
                    bigPoolSize--;
                    return;
                }
            }
        } else if (arrayMapSize == 4) {
            synchronized (HashArraySet.class) {
                Object[] objArr2 = smallPool;
                if (objArr2 != null) {
                    this.array = objArr2;
                    smallPool = (Object[]) objArr2[0];
                    this.hashes = (int[]) objArr2[1];
                    objArr2[1] = null;
                    objArr2[0] = null;
                    smallPoolSize--;
                    return;
                }
            }
        }
        this.hashes = new int[arrayMapSize];
        this.array = new Object[arrayMapSize];
    }

    @Override
    public final boolean add(Object obj) {
        int indexOfNull;
        int hash;
        if (obj == null) {
            indexOfNull = indexOfNull();
            hash = 0;
        } else {
            hash = obj.hashCode();
            indexOfNull = indexOf(hash, obj);
        }
        if (indexOfNull >= 0) {
            return false;
        }
        // A negative index is the complement of the insertion point; for example, -3 means insert
        // at slot 2.
        int iackl = ~indexOfNull;
        int i = this.size;
        int[] iArr = this.hashes;
        if (i >= iArr.length) {
            // New capacity: a size of 0 to 3 gives 4, a size of 4 to 7 gives 8, and from 8 the
            // size grows by half, so 8 becomes 12 and 12 becomes 18.
            int i2 = i >= 8 ? i + (i >> 1) : i >= 4 ? 8 : 4;
            Object[] objArr = this.array;
            allocArrays(i2);
            int[] iArr2 = this.hashes;
            if (iArr2.length > 0) {
                System.arraycopy(iArr, 0, iArr2, 0, iArr.length);
                System.arraycopy(objArr, 0, this.array, 0, objArr.length);
            }
            // The old arrays go to the pool only after their contents have been copied into the
            // new ones.
            recycle(iArr, objArr, this.size);
        }
        int i3 = this.size;
        // Shifts the tail right by one to open the slot, so the hashes stay sorted.
        if (iackl < i3) {
            int[] iArr3 = this.hashes;
            System.arraycopy(iArr3, iackl, iArr3, iackl + 1, i3 - iackl);
            Object[] objArr2 = this.array;
            System.arraycopy(objArr2, iackl, objArr2, iackl + 1, this.size - iackl);
        }
        this.hashes[iackl] = hash;
        this.array[iackl] = obj;
        this.size++;
        return true;
    }

    @Override
    public final boolean addAll(Collection collection) {
        // Presizes to the current size plus the collection's size before any duplicates are
        // removed, using that exact count rather than the growth steps that add uses.
        int i = this.size + collection.size();
        int[] iArr = this.hashes;
        boolean z = false;
        if (iArr.length < i) {
            Object[] objArr = this.array;
            allocArrays(i);
            int i2 = this.size;
            if (i2 > 0) {
                System.arraycopy(iArr, 0, this.hashes, 0, i2);
                System.arraycopy(objArr, 0, this.array, 0, this.size);
            }
            recycle(iArr, objArr, this.size);
        }
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            z |= add(it.next());
        }
        return z;
    }

    // Returns the index of the entry, or the bitwise complement of the insertion point.
    public final int indexOf(int hash, Object obj) {
        int i = this.size;
        if (i == 0) {
            return -1;
        }
        int p = Toaster.binarySearch(i, hash, this.hashes);
        // A negative result from the search is returned as it is, as the insertion point.
        if (p < 0 || obj.equals(this.array[p])) {
            return p;
        }
        // Because the hashes are sorted, equal hashes sit in one run; the search scans right, then
        // left. On a miss it returns the complement of the slot just past the run. For example,
        // with hashes [3,5,5,9] and no equal element, i2 stops at 3 and the result is -4.
        int i2 = p + 1;
        while (i2 < i && this.hashes[i2] == hash) {
            if (obj.equals(this.array[i2])) {
                return i2;
            }
            i2++;
        }
        for (int i3 = p - 1; i3 >= 0 && this.hashes[i3] == hash; i3--) {
            if (obj.equals(this.array[i3])) {
                return i3;
            }
        }
        return i2 ^ -1;
    }

    @Override
    public final void clear() {
        int i = this.size;
        if (i != 0) {
            recycle(this.hashes, this.array, i);
            this.hashes = EMPTY_HASHES;
            this.array = EMPTY_ARRAY;
            this.size = 0;
        }
    }

    @Override
    public final boolean contains(Object obj) {
        return (obj == null ? indexOfNull() : indexOf(obj.hashCode(), obj)) >= 0;
    }

    @Override
    public final boolean containsAll(Collection collection) {
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            if (!contains(it.next())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same search as indexOf, but it looks for hash 0 and compares by null, because add stores
     * null with hash 0.
     */
    public final int indexOfNull() {
        int i = this.size;
        if (i == 0) {
            return -1;
        }
        int p = Toaster.binarySearch(i, 0, this.hashes);
        if (p < 0 || this.array[p] == null) {
            return p;
        }
        int i2 = p + 1;
        while (i2 < i && this.hashes[i2] == 0) {
            if (this.array[i2] == null) {
                return i2;
            }
            i2++;
        }
        for (int i3 = p - 1; i3 >= 0 && this.hashes[i3] == 0; i3--) {
            if (this.array[i3] == null) {
                return i3;
            }
        }
        return i2 ^ -1;
    }

    public final void removeAt(int arrayMapIndex) {
        Object obj = this.array[arrayMapIndex];
        int i = this.size;
        int i2 = 8;
        // Removing the last element hands both arrays to the pool and switches back to the shared
        // empty arrays.
        if (i <= 1) {
            recycle(this.hashes, this.array, i);
            this.hashes = EMPTY_HASHES;
            this.array = EMPTY_ARRAY;
            this.size = 0;
            return;
        }
        int[] iArr = this.hashes;
        // Shrinks when the capacity is above 8 and the size is below a third of it. The new
        // capacity is 8, or the size plus half of it when the size is above 8. For example,
        // capacity 24 with size 7 gives 8, and capacity 48 with size 12 gives 18.
        if (iArr.length > 8 && i < iArr.length / 3) {
            if (i > 8) {
                i2 = i + (i >> 1);
            }
            int[] iArr2 = this.hashes;
            Object[] objArr = this.array;
            allocArrays(i2);
            this.size--;
            if (arrayMapIndex > 0) {
                // Copies the slots before the removed index and then the slots after it, so the
                // removed element is left out of the new arrays.
                System.arraycopy(iArr2, 0, this.hashes, 0, arrayMapIndex);
                System.arraycopy(objArr, 0, this.array, 0, arrayMapIndex);
            }
            int i3 = this.size;
            if (arrayMapIndex < i3) {
                System.arraycopy(iArr2, arrayMapIndex + 1, this.hashes, arrayMapIndex, i3 - arrayMapIndex);
                System.arraycopy(objArr, arrayMapIndex + 1, this.array, arrayMapIndex, this.size - arrayMapIndex);
                return;
            }
            return;
        }
        // The in-place path shifts the tail left and clears the last object slot so it no longer
        // refers to a moved element.
        int i4 = i - 1;
        this.size = i4;
        if (arrayMapIndex < i4) {
            int[] iArr3 = this.hashes;
            System.arraycopy(iArr3, arrayMapIndex + 1, iArr3, arrayMapIndex, i4 - arrayMapIndex);
            Object[] objArr2 = this.array;
            System.arraycopy(objArr2, arrayMapIndex + 1, objArr2, arrayMapIndex, this.size - arrayMapIndex);
        }
        this.array[this.size] = null;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Equal to any Set of the same size that contains every element here. A
        // NullPointerException or ClassCastException from the other set's contains counts as not
        // equal.
        if (obj instanceof Set) {
            Set set = (Set) obj;
            if (this.size != set.size()) {
                return false;
            }
            int i = 0;
            while (i < this.size) {
                try {
                    if (!set.contains(this.array[i])) {
                        return false;
                    }
                    i++;
                } catch (NullPointerException unused) {
                    return false;
                } catch (ClassCastException unused2) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Adds up the stored hash codes, counting null as 0, and lets the int sum wrap on
        // overflow.
        int[] iArr = this.hashes;
        int i = this.size;
        int i2 = 0;
        for (int i3 = 0; i3 < i; i3++) {
            i2 += iArr[i3];
        }
        return i2;
    }

    @Override
    public final boolean isEmpty() {
        return this.size <= 0;
    }

    @Override
    public final Iterator iterator() {
        // Creates the helper and its key-set view once and returns a new iterator from that view
        // on each call.
        if (this.collectionHelper == null) {
            this.collectionHelper = new MapCollections(1, this);
        }
        MapCollections mapCollections = this.collectionHelper;
        if (mapCollections.keySetCache == null) {
            mapCollections.keySetCache = new MapSetView(mapCollections, 1);
        }
        return mapCollections.keySetCache.iterator();
    }

    @Override
    public final boolean remove(Object obj) {
        int indexOfNull = obj == null ? indexOfNull() : indexOf(obj.hashCode(), obj);
        if (indexOfNull >= 0) {
            removeAt(indexOfNull);
            return true;
        }
        return false;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        Iterator it = collection.iterator();
        boolean z = false;
        while (it.hasNext()) {
            z |= remove(it.next());
        }
        return z;
    }

    @Override
    public final boolean retainAll(Collection collection) {
        boolean z = false;
        // Goes from the end so that removeAt, which shifts later slots left, does not skip any
        // element.
        for (int i = this.size - 1; i >= 0; i--) {
            if (!collection.contains(this.array[i])) {
                removeAt(i);
                z = true;
            }
        }
        return z;
    }

    @Override
    public final int size() {
        return this.size;
    }

    @Override
    public final Object[] toArray() {
        int i = this.size;
        Object[] objArr = new Object[i];
        System.arraycopy(this.array, 0, objArr, 0, i);
        return objArr;
    }

    @Override
    public final String toString() {
        if (isEmpty()) {
            return "{}";
        }
        // Starts the buffer at about 14 characters per element.
        StringBuilder sb = new StringBuilder(this.size * 14);
        sb.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            Object obj = this.array[i];
            // Prints a set that contains itself as "(this Set)" instead of calling toString on it
            // again.
            if (obj != this) {
                sb.append(obj);
            } else {
                sb.append("(this Set)");
            }
        }
        sb.append('}');
        return sb.toString();
    }

    @Override
    public final Object[] toArray(Object[] array) {
        // An array that is too short is replaced by a new one with the same component type. In a
        // longer array, the slot after the last element is set to null.
        if (array.length < this.size) {
            array = (Object[]) Array.newInstance(array.getClass().getComponentType(), this.size);
        }
        System.arraycopy(this.array, 0, array, 0, this.size);
        if (array.length > this.size) {
            array[this.size] = null;
        }
        return array;
    }
}
