package unnamed;

import java.io.Closeable;

/**
 * Closeable base on top of CoroutineDispatcher
 */
public abstract class KeyHolder extends kotlinx.coroutines.CoroutineDispatcher implements Closeable {

    static {
        // Runs once at class initialization and requires CoroutineDispatcher.Key to be non-null.
        Preconditions.checkNotNull(kotlinx.coroutines.CoroutineDispatcher.Key, "baseKey");
    }
}
