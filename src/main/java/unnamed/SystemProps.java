package unnamed;

/**
 * kotlinx.coroutines' system properties holder; MainDispatcherLoader reads it to load it.
 */
public final class SystemProps {
    public static int defaultValue;
}
