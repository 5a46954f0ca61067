package unnamed;

import com.evbevan.mixia.MainActivity;

/**
 * Starts the extraction of the entries selected in a preview (ArchiveExtractTask) on a worker
 * thread, with the preview's current password. Kind 1 runs once the free-space check has passed;
 * kind 0 is the retry kept while the user is asked for a password.
 */
public final class ChildArchiveCallback implements Runnable {
    public final MainActivity activity;
    public final PreviewState state;
    public final SafFileLoader loader;
    /** The space the selection needs (kind 1), or the first attempt's start time (kind 0). */
    public final long value;
    public final int kind;

    public ChildArchiveCallback(MainActivity activity, PreviewState state, SafFileLoader loader, long requiredBytes, int kind) {
        this.activity = activity;
        this.state = state;
        this.loader = loader;
        this.value = requiredBytes;
        this.kind = kind;
    }

    public ChildArchiveCallback(MainActivity activity, PreviewState state, long timestamp, SafFileLoader loader) {
        this(activity, state, loader, timestamp, 0);
    }

    @Override
    public void run() {
        long startedAt = kind == 0 ? value : System.currentTimeMillis();
        String password = state.password == null ? "" : state.password;
        CancellableOperation operation = activity.createResultHolder();
        // The owner key tags the temp artifacts of this run, so they are released together.
        String owner = "extract_selected_" + System.currentTimeMillis();
        new Thread(new ArchiveExtractTask(activity, operation, owner, loader, state, password, startedAt)).start();
    }
}
