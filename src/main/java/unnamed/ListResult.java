/*
 * Immutable outcome of a list load with success and cached flags; a null item list becomes an
 * empty one, so items is never null.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ListResult {
    public final List items;

    public final boolean success;
    public final boolean cached;

    public ListResult(boolean success, ArrayList items, boolean cached, String message) {
        this.success = success;
        this.items = items != null ? items : new ArrayList();
        this.cached = cached;
    }
}
