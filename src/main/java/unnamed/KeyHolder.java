package unnamed;

import java.io.Closeable;

/**
 * Closeable base on top of TaskDispatcher
 */
public abstract class KeyHolder extends TaskDispatcher implements Closeable {

    static {
        // Runs once at class initialization and requires TaskDispatcher.KEY to be non-null.
        Preconditions.checkNotNull(TaskDispatcher.KEY, "baseKey");
    }
}
