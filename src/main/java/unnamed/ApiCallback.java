package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evbevan.mixia.MainActivity;
import com.evbevan.mixia.model.ApiResponse;
import com.evbevan.mixia.model.FeedbackHistoryListResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A holder with three uses, chosen by kind:
 * <ul>
 * <li>kind 2: the Retrofit bridge of a feedback-history request. first is the ApiClient, second
 * the result callback. A response counts as a success only with HTTP 2xx, a body, and the body's
 * success flag; the data then goes to the callback's onSuccess, anything else to its onError as
 * "HTTP n", "响应体为空" or "code=c, message". A callback that is itself a Retrofit callback gets the
 * raw response.</li>
 * <li>kind 24: the progress target of a package install started from the main screen. first and
 * activity are the MainActivity, second and operation the CancellableOperation that the screen
 * shows while waiting (null for a plain APK).</li>
 * <li>kind 25: the views of a password input dialog (MainActivity.createPasswordInputDialog):
 * first and layout are the TextInputLayout, second, input and editText its TextInputEditText.</li>
 * <li>kind 3: a plain result triple (first, second, third), e.g. the outcome of copying a folder
 * into a document tree: second the relative path, third the document URI.</li>
 * </ul>
 */
public class ApiCallback implements Callback {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final boolean flag;
    /** kind 24 */
    public final Object activity;
    public final Object operation;
    /** kind 25 */
    public final Object layout;
    public final Object input;
    public final Object editText;

    public ApiCallback(Object first, Object second, int kind, boolean flag) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = null;
        this.flag = flag;
        this.activity = first;
        this.operation = second;
        this.layout = null;
        this.input = null;
        this.editText = null;
    }

    public ApiCallback(Object layout, int kind, Object input) {
        this.kind = kind;
        this.first = layout;
        this.second = input;
        this.third = null;
        this.flag = false;
        this.activity = null;
        this.operation = null;
        this.layout = layout;
        this.input = input;
        this.editText = input;
    }

    public ApiCallback(Object first, Object second, Object third) {
        this.kind = 3;
        this.first = first;
        this.second = second;
        this.third = third;
        this.flag = false;
        this.activity = null;
        this.operation = null;
        this.layout = null;
        this.input = null;
        this.editText = null;
    }

    /** The end of an install (kind 24): the waiting operation is released on the main thread. */
    public void onResult(Object result) {
        if (this.kind == 24) {
            new Handler(Looper.getMainLooper()).post(new ProgressPostRunnable(this, 1));
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        Object target = this.second;
        if (target instanceof Callback) {
            ((Callback) target).onResponse(call, response);
            return;
        }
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
        deliverSuccess(apiResponse.getData());
    }

    @Override
    public void onFailure(Call call, Throwable error) {
        Object target = this.second;
        if (target instanceof Callback) {
            ((Callback) target).onFailure(call, error);
            return;
        }
        Log.w("ApiClient", "request failed", error);
        String message = error.getMessage();
        deliverError(message != null ? message : error.getClass().getSimpleName());
    }

    public final void deliverSuccess(Object data) {
        Object target = this.second;
        if (target instanceof FeedbackCallback) {
            ((FeedbackCallback) target).onSuccess(data instanceof List ? data : ((FeedbackHistoryListResponse) data).getItems());
        } else if (target instanceof ResultCallback) {
            ((ResultCallback) target).onSuccess(data);
        }
    }

    public final void deliverError(String message) {
        Object target = this.second;
        if (target instanceof FeedbackCallback) {
            ((FeedbackCallback) target).onError(message);
        } else if (target instanceof ResultCallback) {
            ((ResultCallback) target).onError(new Exception(message));
        }
    }

    public final MainActivity mainActivity() {
        return this.activity instanceof MainActivity ? (MainActivity) this.activity : null;
    }
}
