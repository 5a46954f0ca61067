package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the fetch work of a task bundle (FetchTask) off the main thread, one job at a time. The
 * pickers' own list loading goes through ArchiveSession.
 */
public final class ActionController {
    public final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "mixia-fetch");
        thread.setDaemon(true);
        return thread;
    });
}
