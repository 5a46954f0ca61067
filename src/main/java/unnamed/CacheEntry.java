package unnamed;

import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * The parts of a ViewModel that ResourceCache closes: its tag bag (map), its closeables (set) and
 * its clear step.
 */
public class CacheEntry {
    public final HashMap map = new HashMap();
    public final LinkedHashSet set = new LinkedHashSet();
    public boolean cleared;

    /** Marks the entry cleared and runs onCleared. */
    public final void release() {
        this.cleared = true;
        onCleared();
    }

    public void onCleared() {
    }
}
