package unnamed;

/**
 * A pool that hands out spare objects from its store, makes a new one with the factory when the
 * store is empty, and resets objects before they go back.
 */
public final class FactoryPool {
    public final CacheStore store;
    public final Weigher factory;
    public final PoolSmall resetter;

    public FactoryPool(CacheStore store, Weigher factory, PoolSmall resetter) {
        this.store = store;
        this.factory = factory;
        this.resetter = resetter;
    }

    public Object acquire() {
        Object value = store.acquire();
        return value != null ? value : factory.create();
    }

    public boolean release(Object value) {
        resetter.reset(value);
        return store.release(value);
    }
}
