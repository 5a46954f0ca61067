package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evbevan.mixia.model.ApiResponse;
import com.evbevan.mixia.model.FeedbackHistoryListResponse;
import com.evbevan.mixia.model.UpdateInfo;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Turns the replies of the app's server into UI calls; the kind says whose reply it is and
 * owner (also kept as value) is the object it reports to:
 * <ul>
 * <li>4: update check, owner an UpdateCallback (onUpdateInfo / onError).</li>
 * <li>6: delete my data, owner the settings' MultiTypeHandler (DispatchRunnable 18 / CopyRunnable 23).</li>
 * <li>7: feedback upload, owner the AnimatorContext of the upload (ShowMessageRunnable 2 / NotifyTask).</li>
 * <li>26: feedback history, owner the FeedbackActivity (CopyRunnable 4 / 5).</li>
 * <li>27: feedback detail, owner the FeedbackDetailActivity (CopyRunnable 6 / 7).</li>
 * <li>10: only holds a value (the local file of an archive to extract).</li>
 * </ul>
 * The two-argument form (ApiClient, HistoryCallback) is the Retrofit bridge of a request whose
 * result goes to the inner callback. A reply counts as a success only with HTTP 2xx, a body and
 * the body's success flag; otherwise the error text is "HTTP n", "响应体为空" or "code=c, message".
 * UI calls are posted to the main thread.
 */
public class HistoryCallback implements Callback, ResultCallback {
    public final int kind;
    public final Object owner;
    public final Object value;
    public final ApiClient client;
    public final HistoryCallback target;

    public HistoryCallback(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
        this.value = owner;
        this.client = null;
        this.target = null;
    }

    public HistoryCallback(ApiClient client, HistoryCallback target) {
        this.kind = -1;
        this.owner = target.owner;
        this.value = target.owner;
        this.client = client;
        this.target = target;
    }

    /** Hooks for a subclass that forwards int results (ForwardingCallback, kind 9); nothing here. */
    public void handle(int value) {
    }

    public void handleSecondary(int value) {
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (!response.isSuccessful()) {
            deliverError("HTTP " + response.code());
            return;
        }
        Object body = response.body();
        if (body == null) {
            deliverError("响应体为空");
            return;
        }
        ApiResponse apiResponse = (ApiResponse) body;
        if (!apiResponse.isSuccess()) {
            deliverError("code=" + apiResponse.getCode() + ", " + apiResponse.getMessage());
            return;
        }
        onSuccess(apiResponse.getData());
    }

    @Override
    public void onFailure(Call call, Throwable error) {
        // A cancelled upload reports the text NotifyTask treats as a cancel.
        if (call != null && call.isCanceled()) {
            deliverError("Operation cancelled");
            return;
        }
        Log.w("ApiClient", "request failed", error);
        String message = error.getMessage();
        deliverError(message != null ? message : error.getClass().getSimpleName());
    }

    @Override
    public void onError(Exception exc) {
        deliverError(exc == null || exc.getMessage() == null ? "网络错误" : exc.getMessage());
    }

    @Override
    public void onSuccess(Object data) {
        if (this.target != null) {
            this.target.onSuccess(data);
            return;
        }
        switch (this.kind) {
            case 4:
                ((UpdateCallback) this.owner).onUpdateInfo((UpdateInfo) data);
                return;
            case 6:
                post(new DispatchRunnable(18, this.owner));
                return;
            case 7: {
                AnimatorContext upload = (AnimatorContext) this.owner;
                post(new ShowMessageRunnable(upload, upload.images, upload.video, upload.operation, 2));
                return;
            }
            case 26: {
                List items = null;
                if (data instanceof List) {
                    items = (List) data;
                } else if (data != null) {
                    items = ((FeedbackHistoryListResponse) data).getItems();
                }
                post(new CopyRunnable(this, 4, items != null ? items : new ArrayList()));
                return;
            }
            case 27:
                if (data == null) {
                    deliverError("响应体为空");
                    return;
                }
                post(new CopyRunnable(this, 6, data));
                return;
            default:
                return;
        }
    }

    public final void deliverError(String message) {
        if (this.target != null) {
            this.target.deliverError(message);
            return;
        }
        switch (this.kind) {
            case 4:
                ((UpdateCallback) this.owner).onError(message);
                return;
            case 6:
                post(new CopyRunnable(this.owner, 23, message));
                return;
            case 7: {
                AnimatorContext upload = (AnimatorContext) this.owner;
                post(new NotifyTask(upload, upload.images, upload.video, upload.operation, message));
                return;
            }
            case 26:
                post(new CopyRunnable(this, 5, message));
                return;
            case 27:
                post(new CopyRunnable(this, 7, message));
                return;
            default:
                Log.w("ApiClient", message);
        }
    }

    /** Runs the UI call on the main thread: through the activity when there is one, else a main Handler. */
    public final void post(Runnable runnable) {
        Object host = this.owner instanceof AnimatorContext ? ((AnimatorContext) this.owner).feedback : this.owner;
        if (host instanceof Activity) {
            ((Activity) host).runOnUiThread(runnable);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
