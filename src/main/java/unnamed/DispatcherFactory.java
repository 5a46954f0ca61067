package unnamed;

/**
 * Factory of the main dispatcher (kotlinx.coroutines' AndroidDispatcherFactory), found by
 * MainDispatcherLoader.
 */
public final class DispatcherFactory {
}
