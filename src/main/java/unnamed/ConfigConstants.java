package unnamed;

/**
 * Four shared holders cover both flag values, each with a null context and with xo.i.
 */
public abstract class ConfigConstants {
    public static final ConfigHolder nullContextStrict;
    public static final ConfigHolder nullContextLenient;
    public static final ConfigHolder defaultStrict;
    public static final ConfigHolder defaultLenient;

    static {
        nullContextStrict = new ConfigHolder(null, false);
        nullContextLenient = new ConfigHolder(null, true);
        xo shared = xo.i;
        defaultStrict = new ConfigHolder(shared, false);
        defaultLenient = new ConfigHolder(shared, true);
    }
}
