/*
 * LinkedHashMap that limits its own size by type, dropping its eldest entry once an insertion
 * takes it past the cap; with accessOrder true the eldest is the least recently used.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class LruMap extends LinkedHashMap {
    public final int type;

    public LruMap(int initialCapacity, float loadFactor, boolean accessOrder, int type) {
        super(initialCapacity, loadFactor, accessOrder);
        this.type = type;
    }

    @Override // java.util.LinkedHashMap
    public final boolean removeEldestEntry(Map.Entry entry) {
        switch (this.type) {
            case 0:
                return size() > 96;
            case 1:
                return size() > 128;
            case 2:
                return size() > 96;
            case 3:
                return size() > 128;
            case 4:
                return size() > 24;
            default:
                return size() > 24;
        }
    }
}
