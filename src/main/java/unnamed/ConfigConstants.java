package unnamed;

import org.tukaani.xz.ArrayCache;

/**
 * Four shared holders cover both flag values, each with a null context and with the default ArrayCache.
 */
public abstract class ConfigConstants {
    public static final ConfigHolder nullContextStrict;
    public static final ConfigHolder nullContextLenient;
    public static final ConfigHolder defaultStrict;
    public static final ConfigHolder defaultLenient;

    static {
        nullContextStrict = new ConfigHolder(null, false);
        nullContextLenient = new ConfigHolder(null, true);
        ArrayCache shared = ArrayCache.getDefaultCache();
        defaultStrict = new ConfigHolder(shared, false);
        defaultLenient = new ConfigHolder(shared, true);
    }
}
