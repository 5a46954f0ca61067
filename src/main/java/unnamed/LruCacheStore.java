/*
 * A ViewModel holding one LinkedHashMap, which keeps insertion order.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class LruCacheStore extends androidx.lifecycle.ViewModel {
    public final LinkedHashMap cache = new LinkedHashMap();
}
