/*
 * Memoizes the hash code of the array map and resets the cache in each overridden mutator, so the
 * next hashCode call recomputes it. The value 0 marks "not computed".
 */
package unnamed;

public final class CachedHashArrayMap extends MapCollectionsView {
    public int cachedHashCode;

    @Override
    public final void clear() {
        // Reset before delegating, so a hash computed before the change is never returned after
        // it.
        this.cachedHashCode = 0;
        super.clear();
    }

    @Override
    public final int hashCode() {
        // A map whose real hash is 0 cannot be cached and is recomputed on every call.
        if (this.cachedHashCode == 0) {
            this.cachedHashCode = super.hashCode();
        }
        return this.cachedHashCode;
    }

    @Override
    public final Object put(Object obj, Object obj2) {
        this.cachedHashCode = 0;
        return super.put(obj, obj2);
    }

    @Override
    public final void putAll(androidx.collection.SimpleArrayMap mapCollectionsView) {
        this.cachedHashCode = 0;
        super.putAll(mapCollectionsView);
    }

    @Override
    public final Object removeAt(int i) {
        this.cachedHashCode = 0;
        return super.removeAt(i);
    }

    @Override
    public final Object setValueAt(int i, Object obj) {
        this.cachedHashCode = 0;
        return super.setValueAt(i, obj);
    }
}
