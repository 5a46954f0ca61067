package unnamed;

import android.util.Log;

/**
 * Runs one request's work (Callback2) on the worker thread and hands the result to the
 * ResultCallback2. A failure becomes a failed result instead of escaping the executor.
 */
public final class FetchTask implements Runnable {
    public final ActionController controller;
    public final long requestId;
    public final Callback2 work;
    public final ResultCallback2 resultCallback;

    public FetchTask(ActionController controller, long requestId, Callback2 work, ResultCallback2 resultCallback) {
        this.controller = controller;
        this.requestId = requestId;
        this.work = work;
        this.resultCallback = resultCallback;
    }

    @Override
    public void run() {
        LoadResult2 result;
        try {
            result = work.call(requestId);
        } catch (Exception e) {
            Log.w("FetchTask", "request " + requestId + " failed", e);
            result = LoadResult2.failure(e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName());
        }
        if (resultCallback != null) {
            resultCallback.onResult(result);
        }
    }
}
