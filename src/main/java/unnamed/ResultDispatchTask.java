/*
 * Runnable that hands a stored LoadResult2 to a callback unless the session is closed or its
 * generation counter no longer equals the requestId captured at construction. Both modes run the
 * same check and delivery.
 */
package unnamed;

public final class ResultDispatchTask implements Runnable {

    public final ArchiveSession session;
    public final long requestId;
    public final ResultCallback2 callback;
    public final LoadResult2 result;
    public final int mode;

    public ResultDispatchTask(ArchiveSession archiveSession, long requestId, ResultCallback2 callback, LoadResult2 result, int mode) {
        this.mode = mode;
        this.session = archiveSession;
        this.requestId = requestId;
        this.callback = callback;
        this.result = result;
    }

    // The result is only delivered while the session is open and still on the same request.
    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ArchiveSession session = this.session;
                // generation is read when the task runs, so a newer request started between
                // scheduling and running makes this result be dropped silently.
                if (session.closed || session.generation.get() != this.requestId) {
                    return;
                }
                this.callback.onResult(this.result);
                return;
            default:
                ArchiveSession session2 = this.session;
                if (!session2.closed && session2.generation.get() == this.requestId) {
                    this.callback.onResult(this.result);
                    return;
                }
                return;
        }
    }
}
