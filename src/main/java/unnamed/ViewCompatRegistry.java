package unnamed;

import java.util.WeakHashMap;

/** Per-view properties kept by the copied view compat code, keyed weakly by view. */
public final class ViewCompatRegistry {
    public static final WeakHashMap viewProperties = new WeakHashMap();

    private ViewCompatRegistry() {
    }
}
