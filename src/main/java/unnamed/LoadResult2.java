package unnamed;

import com.evbevan.mixia.MainActivity;

/**
 * The outcome of a background load (a value, or a code and message: 0 success, 1 failure,
 * 2 access denied), and the progress sink of MainActivity's loading dialog while a preview file is
 * fetched (new LoadResult2(activity, message, scale)). The LZMA encoder also keeps its match list
 * in one (count, lengths, distances).
 */
public class LoadResult2 implements ProgressListener {
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
    public static final int DENIED = 2;

    // ---- result ----
    public Object value;
    public int code;
    public Object message;

    // ---- progress of MainActivity's loading dialog ----
    public Object owner;
    public Object activity;
    /** The percentage shown when the fetch reports 100 (progress is scaled into 0..scale). */
    public int scale;

    // ---- LZMA match list ----
    public int count;
    public Object lengths;
    public Object distances;

    public LoadResult2(Object value, int code, String message) {
        this.value = value;
        this.code = code;
        this.message = message;
    }

    public LoadResult2(MainActivity activity, String message, int scale) {
        this.owner = activity;
        this.activity = activity;
        this.message = message;
        this.scale = scale;
    }

    /** A match list with room for the given number of matches. */
    public LoadResult2(int capacity) {
        this.lengths = new int[capacity];
        this.distances = new int[capacity];
        this.count = 0;
    }

    public static LoadResult2 of(Object value) {
        return new LoadResult2(value, SUCCESS, null);
    }

    /** A result as it is if the value already is one, else a success holding the value. */
    public static LoadResult2 wrap(Object value) {
        if (value instanceof LoadResult2) {
            return (LoadResult2) value;
        }
        return of(value);
    }

    public static LoadResult2 failure(String message) {
        return new LoadResult2(null, FAILURE, message);
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    // ---- ProgressListener: shows the fetch's progress in the activity's loading dialog ----

    @Override
    public void onProgress(int percent, String text) {
        if (!(activity instanceof MainActivity)) {
            return;
        }
        int clamped = Math.max(0, Math.min(100, percent));
        int shown = scale > 0 ? clamped * scale / 100 : clamped;
        String line = text != null && !text.isEmpty() ? text : (String) message;
        ((MainActivity) activity).runOnUiThread(new UiUpdateTask(this, shown, line, 3));
    }

    @Override
    public void onMessage(String text) {
        if (!(owner instanceof MainActivity) || text == null) {
            return;
        }
        ((MainActivity) owner).runOnUiThread(new ProgressMessageTask(this, text, 0));
    }

    @Override
    public boolean isCancelled() {
        if (activity instanceof MainActivity) {
            CancellableOperation operation = ((MainActivity) activity).archiveSession;
            if (operation != null && operation.isCancelled()) {
                return true;
            }
        }
        return Thread.currentThread().isInterrupted();
    }
}
