package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One loading slot of a picker or preview list. Each submit starts a new generation and runs the
 * operation on a worker thread; its result is delivered on the main thread only while that
 * generation is still current and the session is open, so a newer load or a reset silently drops
 * older results.
 */
public final class ArchiveSession {
    public final AtomicLong generation = new AtomicLong();
    public volatile boolean closed;
    /** Delivers results on the main thread. */
    public final Executor executor;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "mixia-list-loader");
        thread.setDaemon(true);
        return thread;
    });

    public ArchiveSession() {
        final Handler main = new Handler(Looper.getMainLooper());
        this.executor = main::post;
    }

    /** A short text for an exception: its message, or its class name when it has none. */
    public static String describeError(Throwable e) {
        if (e == null) {
            return "未知错误";
        }
        String message = e.getMessage();
        if (message == null || message.trim().isEmpty()) {
            return e.getClass().getSimpleName();
        }
        return message;
    }

    /**
     * Runs operation off the main thread. progress receives intermediate results through the
     * operation's context; done receives the final result. Returns the generation of this load.
     */
    public final long submit(SessionOperation operation, ResultCallback2 progress, ResultCallback2 done) {
        if (this.closed) {
            return -1L;
        }
        long id = this.generation.incrementAndGet();
        try {
            this.worker.execute(new NestedArchiveTask(this, progress, id, operation, done, 1));
        } catch (java.util.concurrent.RejectedExecutionException e) {
            // Closed meanwhile: nothing is delivered.
        }
        return id;
    }

    public final long start(SessionOperation operation, ResultCallback2 progress, ResultCallback2 done) {
        return submit(operation, progress, done);
    }

    public final long runTask(SessionOperation operation, ResultCallback2 progress, ResultCallback2 done) {
        return submit(operation, progress, done);
    }

    /** Runs a loader that needs no progress channel, such as a search. */
    public final long search(final ValueProvider loader, ResultCallback2 done) {
        return submit(new SessionOperation() {
            @Override
            public LoadResult2 perform(OperationContext context) {
                return loader.get();
            }
        }, null, done);
    }

    /** Runs loader (a ValueProvider) and hands its result to done, like search. */
    public final long execute(ValueProvider loader, ResultCallback2 done) {
        return search(loader, done);
    }

    /** Drops whatever is loading now; its result will not be delivered. */
    public final void reset() {
        this.generation.incrementAndGet();
    }

    public final void cancel() {
        reset();
    }

    public final void clear() {
        reset();
    }

    public final void dismiss() {
        reset();
    }

    public final void refresh() {
        reset();
    }

    /** Ends the session for good: nothing pending is delivered and the worker stops. */
    public final void close() {
        this.closed = true;
        this.generation.incrementAndGet();
        this.worker.shutdownNow();
    }
}
