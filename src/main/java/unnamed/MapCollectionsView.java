/*
 * Gives a SimpleArrayMap the java.util.Map view methods by building a MapCollections helper on
 * first use. The entry, key and values views are cached in that helper, so repeated calls return
 * the same objects backed by this map. putAll reserves capacity once before inserting, and
 * indexOfValue is a linear scan.
 */
package unnamed;

import androidx.collection.SimpleArrayMap;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class MapCollectionsView extends SimpleArrayMap implements Map {
    /**
     * Null until the first entrySet, keySet or values call, and shared by all three.
     */
    public MapCollections collections;

    public MapCollectionsView(MapCollectionsView map) {
        super(map);
    }

    @Override
    public final Set entrySet() {
        if (this.collections == null) {
            this.collections = new MapCollections(0, this);
        }

        MapCollections collectionsFactory = this.collections;
        if (collectionsFactory.entrySetCache == null) {
            // The int argument tells the set view which role it plays: entrySet passes 0 and
            // keySet passes 1.
            collectionsFactory.entrySetCache = new MapSetView(collectionsFactory, 0);
        }
        return collectionsFactory.entrySetCache;
    }

    @Override
    public final Set keySet() {
        if (this.collections == null) {
            this.collections = new MapCollections(0, this);
        }
        MapCollections mapCollections = this.collections;
        if (mapCollections.keySetCache == null) {
            mapCollections.keySetCache = new MapSetView(mapCollections, 1);
        }
        return mapCollections.keySetCache;
    }

    @Override
    public final void putAll(Map map) {
        int sizeBefore = size();
        int sizeToPut = map.size();
        // Reserves room for the worst case of no shared keys, so the inserts don't grow the arrays
        // repeatedly; duplicate keys just overwrite.
        ensureCapacity(sizeToPut + sizeBefore);
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public final Collection values() {
        if (this.collections == null) {
            this.collections = new MapCollections(0, this);
        }

        MapCollections mapCollections = this.collections;
        if (mapCollections.valuesCollection == null) {
            mapCollections.valuesCollection = new ValuesCollection(mapCollections);
        }
        return mapCollections.valuesCollection;
    }

    public MapCollectionsView() {
    }

    /** Index of the first entry holding value (null allowed), or -1. */
    public final int indexOfValue(Object value) {
        for (int i = 0; i < size(); i++) {
            Object v = valueAt(i);
            if (value == null ? v == null : value.equals(v)) {
                return i;
            }
        }
        return -1;
    }
}
