package unnamed;

import androidx.core.util.Pools;

/** A thread-safe pool of at most maxSize spare objects. */
public final class CacheStore extends Pools.SynchronizedPool<Object> {
    public CacheStore(int maxSize) {
        super(maxSize);
    }
}
