package unnamed;

import org.tukaani.xz.ArrayCache;

/** An XZ buffer cache (null: none) paired with the strict (false) or lenient (true) flag. */
public final class ConfigHolder {
    public final ArrayCache arrayCache;
    public final boolean lenient;

    public ConfigHolder(ArrayCache arrayCache, boolean lenient) {
        this.arrayCache = arrayCache;
        this.lenient = lenient;
    }
}
