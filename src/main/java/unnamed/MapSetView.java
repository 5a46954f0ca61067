/*
 * Gives a MapCollections a Set face without copying it: size and iteration read the collection's
 * columns directly, so the view always shows the current contents. Mode 0 builds an entry per row
 * from column 0 (key) and column 1 (value); any other mode hands iteration to ListColumnIterator
 * on column 0 and answers contains through the key index lookup. Removals through either iterator
 * and setValue on an entry change the underlying collection.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Live set view over a MapCollections: its entries (mode 0) or its keys (mode 1). Removals through
 * the iterator write through.
 */
public final class MapSetView extends AbstractSet {
    public final MapCollections collections;
    public final int mode;

    public MapSetView(MapCollections collections, int mode) {
        this.collections = collections;
        this.mode = mode;
    }

    @Override
    public Iterator iterator() {
        if (mode != 0) {
            // Any mode other than 0 is treated as the key view, iterating column 0 only.
            return new ListColumnIterator(collections, 0);
        }
        return new Iterator() {
            int index;
            boolean canRemove;

            @Override
            public boolean hasNext() {
                return index < collections.colSize();
            }

            @Override
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // The row is taken before index moves on, so the entry is built from the row just
                // passed; remove later steps back to that same row.
                final int i = index++;
                canRemove = true;
                // The entry copies key and value at this moment; setValue writes the new value
                // into the map and also into the copy so getValue agrees.
                return new AbstractMap.SimpleEntry(collections.colGet(i, 0), collections.colGet(i, 1)) {
                    @Override
                    public Object setValue(Object value) {
                        collections.getMap().put(getKey(), value);
                        return super.setValue(value);
                    }
                };
            }

            @Override
            public void remove() {
                if (!canRemove) {
                    throw new IllegalStateException();
                }
                canRemove = false;
                // Stepping index back first makes the next call to next return the row that slid
                // into the removed slot; clearing canRemove stops a second remove on the same
                // element.
                collections.colRemoveAt(--index);
            }
        };
    }

    @Override
    public boolean contains(Object obj) {
        if (mode != 0) {
            // Key mode asks the collection for the key's row; entry mode falls back to
            // AbstractSet, which walks the iterator comparing entries with equals.
            return collections.colIndexOfKey(obj) >= 0;
        }
        return super.contains(obj);
    }

    @Override
    public int size() {
        return collections.colSize();
    }
}
