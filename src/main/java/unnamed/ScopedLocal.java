package unnamed;

/**
 * Scope of a temp-artifact owner tag on the current thread: the caller sets the manager's
 * thread-local owner, and close() puts back the owner that was set before.
 */
public final class ScopedLocal implements AutoCloseable {
    public final TempArtifactManager manager;
    public final String previous;

    public ScopedLocal(TempArtifactManager manager, String previous) {
        this.manager = manager;
        this.previous = previous;
    }

    @Override
    public void close() {
        ThreadLocal local = (ThreadLocal) manager.threadLocalDir;
        if (previous == null) {
            local.remove();
        } else {
            local.set(previous);
        }
    }
}
