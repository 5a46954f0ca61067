/*
 * Iterates the values of one column of a MapCollections by position, reading with colGet and
 * deleting with colRemoveAt.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ListColumnIterator implements Iterator {
    public final MapCollections list;
    public boolean canRemove;
    public final int column;
    public int size;
    public int index;

    public ListColumnIterator(MapCollections list, int column) {
        this.list = list;

        canRemove = false;
        this.column = column;
        // The size is taken once; remove adjusts it, but changes made outside this iterator are
        // not seen.
        size = list.colSize();
    }

    @Override
    public final boolean hasNext() {
        return index < size;
    }

    @Override
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }

        Object result = list.colGet(index, column);

        index++;
        // Allows one remove per next; a second remove without another next throws.
        canRemove = true;
        return result;
    }

    @Override
    public final void remove() {
        if (!canRemove) {
            throw new IllegalStateException();
        }

        // Steps back to the element that next returned and removes it, so the element that shifts
        // into that slot is read next. For example, after next reads index 2, index is 3; remove
        // sets it to 2 and deletes position 2.
        index--;
        size--;
        canRemove = false;

        list.colRemoveAt(index);
    }

}
