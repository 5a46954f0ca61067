package unnamed;

/**
 * Holder of kotlinx.coroutines' default delay; LimitedParallelDispatcher reads it to load it.
 */
public final class DefaultDelayHolder {
    public static int value;
}
