/*
 * Shuts down every cache entry and then empties the cache. For each entry, its map and set are
 * each locked while their members are closed: map values that are Closeable, and set members for
 * which StringUtils2.shouldClose returns true. The entry is then released. An IOException from any
 * close is rethrown unchecked, which stops the loop, so later entries are neither closed nor
 * released and the entries map is not cleared.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class ResourceCache {
    public final LinkedHashMap entries = new LinkedHashMap();

    public final void closeAll() {
        for (CacheEntry cacheEntry : (Collection<CacheEntry>) this.entries.values()) {
            HashMap hashMap = cacheEntry.map;
            if (hashMap != null) {
                synchronized (hashMap) {
                    for (Object obj : cacheEntry.map.values()) {
                        if (obj instanceof Closeable) {
                            try {
                                ((Closeable) obj).close();
                            } catch (IOException e) {
                                throw new RuntimeException(e);
                            }
                        }
                    }
                }
            }
            LinkedHashSet linkedHashSet = cacheEntry.set;
            if (linkedHashSet != null) {
                synchronized (linkedHashSet) {
                    for (Closeable closeable : (LinkedHashSet<Closeable>) cacheEntry.set) {
                        if (StringUtils2.shouldClose(closeable)) {
                            try {
                                closeable.close();
                            } catch (IOException e2) {
                                throw new RuntimeException(e2);
                            }
                        }
                    }
                }
            }
            cacheEntry.release();
        }
        this.entries.clear();
    }
}
