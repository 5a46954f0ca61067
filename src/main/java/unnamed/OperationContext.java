package unnamed;

/**
 * What a SessionOperation runs with: the session, the callback that follows its progress and the
 * request id (session generation) the operation belongs to.
 */
public final class OperationContext {
    public final ArchiveSession session;
    public final ResultCallback2 callback;
    public final long requestId;

    public OperationContext(ArchiveSession session, ResultCallback2 callback, long requestId) {
        this.session = session;
        this.callback = callback;
        this.requestId = requestId;
    }

    /** True while the session is open and still on this request. */
    public boolean isCurrent() {
        return !session.closed && session.generation.get() == requestId;
    }
}
