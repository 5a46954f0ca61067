/*
 * A live Collection view over column 1 of a MapCollections. Queries, iteration and removals go
 * straight to the map, so changes made through the view show up in the map and the reverse. add
 * and addAll always throw, because values cannot be added without keys.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

public final class ValuesCollection implements Collection
{
    public final MapCollections map;

    public ValuesCollection(MapCollections mapCollections)
    {
        this.map = mapCollections;
    }

    @Override // java.util.Collection
    public final boolean add(Object obj)
    {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Collection
    public final boolean addAll(Collection collection)
    {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.Collection
    public final void clear()
    {
        // Delegates to the map's clearAll, so clearing the view acts on the map that backs it.
        this.map.clearAll();
    }

    @Override // java.util.Collection
    public final boolean contains(Object obj)
    {
        // A negative index from colIndexOfValue means the value is absent.
        return this.map.colIndexOfValue(obj) >= 0;
    }

    @Override // java.util.Collection
    public final boolean containsAll(Collection collection)
    {
        Iterator it = collection.iterator();
        while (it.hasNext())
        {
            // Stops at the first missing element. An empty argument returns true.
            if (!contains(it.next()))
            {
                return false;
            }
        }
        return true;
    }

    @Override // java.util.Collection
    public final boolean isEmpty()
    {
        return this.map.colSize() == 0;
    }

    @Override // java.util.Collection, java.lang.Iterable
    public final Iterator iterator()
    {
        // Column 1 selects values, matching the colGet and colToArray calls elsewhere in this
        // class.
        return new ListColumnIterator(this.map, 1);
    }

    @Override // java.util.Collection
    public final boolean remove(Object obj)
    {
        MapCollections mapCollections = this.map;
        // Only the single index returned is removed, so with duplicate values one call removes one
        // entry.
        int indexOfValue = mapCollections.colIndexOfValue(obj);
        if (indexOfValue < 0)
        {
            return false;
        }
        mapCollections.colRemoveAt(indexOfValue);
        return true;
    }

    @Override // java.util.Collection
    public final boolean removeAll(Collection collection)
    {
        MapCollections mapCollections = this.map;
        int colSize = mapCollections.colSize();
        boolean changed = false;
        for (int i = 0; i < colSize; i++)
        {
            if (collection.contains(mapCollections.colGet(i, 1)))
            {
                // After a removal, i and colSize are both decremented so index i is checked again,
                // since the loop relies on later entries moving down. Example: for [a,b,c] with
                // {a,b}, a is removed, then b at the same index, and c is kept.
                mapCollections.colRemoveAt(i);
                i--;
                colSize--;
                changed = true;
            }
        }
        return changed;
    }

    @Override // java.util.Collection
    public final boolean retainAll(Collection collection)
    {
        MapCollections mapCollections = this.map;
        int colSize = mapCollections.colSize();
        boolean changed = false;
        for (int i = 0; i < colSize; i++)
        {
            // Same index handling as removeAll, with the test inverted: entries not found in the
            // collection are removed.
            if (!collection.contains(mapCollections.colGet(i, 1)))
            {
                mapCollections.colRemoveAt(i);
                i--;
                colSize--;
                changed = true;
            }
        }
        return changed;
    }

    @Override // java.util.Collection
    public final int size()
    {
        return this.map.colSize();
    }

    @Override // java.util.Collection
    public final Object[] toArray(Object[] array)
    {
        // Fills or replaces the given array through the map's column-1 helper.
        return this.map.colToArray(array, 1);
    }

    @Override // java.util.Collection
    public final Object[] toArray()
    {
        MapCollections mapCollections = this.map;
        int colSize = mapCollections.colSize();
        // The array is sized from colSize, so an empty map gives a zero-length array.
        Object[] array = new Object[colSize];
        for (int i = 0; i < colSize; i++)
        {
            array[i] = mapCollections.colGet(i, 1);
        }
        return array;
    }
}
