/*
 * Packs many unrelated callbacks into one class. Each constructor sets a type number and a
 * delegate, and each interface method casts the delegate to the one kind it needs, so a method
 * only works on instances built with a matching delegate. Type 1 holds input content info, type 2
 * a rewindable buffered stream, type 3 a context loader provider and type 10 a model cache. The
 * int constructor's other types hold a nested type-10 handler, type 21 leaves the delegate null,
 * and callers may pass any type and delegate directly, such as a CancellableOperation for type 4.
 */
package unnamed;

import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputContentInfo;

import androidx.core.os.CancellationSignal;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.profileinstaller.ProfileInstaller;

import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import androidx.profileinstaller.ProfileInstallReceiver;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Multi-type handler; the type selects the role and the kind of delegate held
 */
public final class MultiTypeHandler implements ModelLoaderFactory, Encoder, ProgressCallback, DataRewinder,
        ResultCallback, ProfileInstaller.DiagnosticsCallback, ProgressListener, CancellationSignal.OnCancelListener, ErrorListener, AccessibilityViewCommand {

    /**
     * After construction, only isCancelled reads this; the other methods go by the delegate's
     * actual class.
     */
    public final int type;       // handler variant type
    public Object delegate;    // delegate object

    public MultiTypeHandler(int type, Object typeHandler) {
        this.type = type;
        this.delegate = typeHandler;
    }

    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        // This accessibility dismiss action slides the view one full width sideways and makes it
        // transparent. When the behavior refuses the view, it returns false without moving it.
        SwipeDismissBehavior swipeHandler = (SwipeDismissBehavior) this.delegate;
        boolean isReady;

        // check the view can be dismissed
        if (!swipeHandler.canSwipeDismissView(view)) {
            isReady = false;
        } else {
            boolean isRtl = false;

            // check layout direction
            if (ViewCompat.getLayoutDirection(view) == View.LAYOUT_DIRECTION_RTL) {
                isRtl = true;
            }

            // A negative offset moves the view left. Start-to-end under RTL and end-to-start under
            // LTR both go left; any other direction, including the any-direction fallback, goes
            // right. For example, a 300-pixel-wide LTR view set to end-to-start is shifted by
            // -300.
            int dirLimit = swipeDirectionOf(swipeHandler);
            int dirOther = SwipeDismissBehavior.SWIPE_DIRECTION_END_TO_START;
            int offset;

            // check swipe direction and dismiss view
            if (dirLimit == SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END && isRtl) {
                offset = -view.getWidth();
            } else if (dirLimit == dirOther && !isRtl) {
                offset = -view.getWidth();
            } else {
                offset = view.getWidth();
            }

            // move view out and hide
            view.offsetLeftAndRight(offset);
            view.setAlpha(0.0F);
            isReady = true;
        }

        return isReady;
    }

    /**
     * Gives the type-2 stream's buffer back to its pool.
     */
    @Override
    public void cleanup() {
        ((RecyclableBufferedInputStream) delegate).release();
    }

    @Override
    public void onStart() {
    }

    @Override
    public boolean encode(Object input, File destFile, Options options) {
        InputStream inputStream = (InputStream) input;
        boolean copied = false;  // set once the copy completed
        ArrayPool arrayPool = (ArrayPool) this.delegate;
        // Borrows a 64 KiB buffer from the pool and copies the stream to the file in chunks. It
        // reports true only when every read, every write and the first close succeeded; any
        // IOException is swallowed and leaves the result false.
        byte[] buffer = arrayPool.get(65536, byte[].class);
        OutputStream fileOut = null;

        try {
            fileOut = new FileOutputStream(destFile);

            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                fileOut.write(buffer, 0, bytesRead);
            }

            fileOut.close();
            copied = true;  // copy ok
        } catch (IOException e) {
            // ignore IO errors
        } finally {
            // Closing again here means the file is not left open when the copy stops part way, and
            // the buffer goes back to the pool whatever happened.
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    // skip failure closing
                }
            }

            // return buffer to pool
            arrayPool.put(buffer);
        }

        return copied;
    }

    @Override
    public void onMessage(String message) {
        ((ActivityHolder) delegate).postMessage(message);
    }

    // on progress update, clamped to 5..95
    @Override
    public void onProgress(int percent, String message) {
        // For example, 0 becomes 5, 100 becomes 95 and 40 passes through unchanged.
        int safeValue = Math.max(5, Math.min(95, percent));
        ((ActivityHolder) this.delegate).postProgress(safeValue, message);
    }

    @Override
    public void onFailure(int code, String message) {
        // A failed step ends the whole operation.
        ((CancellableOperation) this.delegate).cancel();
    }


    @Override
    public void onWarn(String message) {
    }

    @Override
    public boolean isCancelled() {
        boolean cancelled;

        // Type 4 holds a CancellableOperation and treats a missing one as not cancelled; every
        // other type expects an ActivityHolder.
        switch (type) {
            case 4:
                Object taskDelegate = this.delegate;
                CancellableOperation taskObj = (CancellableOperation) taskDelegate;

                if (taskDelegate != null) {
                    boolean isCanceled = taskObj.isCancelled();

                    if (isCanceled) cancelled = true;
                    else cancelled = false;
                } else {
                    cancelled = false;
                }
                return cancelled;

            case 8:
            default:
                Object holderDelegate = this.delegate;
                ActivityHolder holderObj = (ActivityHolder) holderDelegate;
                boolean cancelledNow = holderObj.isCancelled();
                return cancelledNow;
        }
    }


    @Override
    public void onDiagnosticReceived(int code, Object data) {
        // Diagnostics are not reported; only the install result is.
    }

    @Override
    public void onResultReceived(int code, Object error) {
        // determine result label
        String resultType;

        // Turns the installer's result code into its name; 9 and unknown codes get an empty label,
        // and the label is only used when logging codes 6, 7 and 8.
        switch (code) {
            case 1:
                resultType = "RESULT_INSTALL_SUCCESS";
                break;
            case 2:
                resultType = "RESULT_ALREADY_INSTALLED";
                break;
            case 3:
                resultType = "RESULT_UNSUPPORTED_ART_VERSION";
                break;
            case 4:
                resultType = "RESULT_NOT_WRITABLE";
                break;
            case 5:
                resultType = "RESULT_DESIRED_FORMAT_UNSUPPORTED";
                break;
            case 6:
                resultType = "RESULT_BASELINE_PROFILE_NOT_FOUND";
                break;
            case 7:
                resultType = "RESULT_IO_EXCEPTION";
                break;
            case 8:
                resultType = "RESULT_PARSE_EXCEPTION";
                break;
            case 9:
            default:
                resultType = "";
                break;
            case 10:
                resultType = "RESULT_INSTALL_SKIP_FILE_SUCCESS";
                break;
            case 11:
                resultType = "RESULT_DELETE_SKIP_FILE_SUCCESS";
        }

        // log errors for failures
        if (code == 6 || code == 7 || code == 8) {
            Log.e("ProfileInstaller", resultType, (Throwable) error);
        }

        // Every code, logged or not, is handed to the receiver as its result code.
        Object outputTarget = this.delegate;
        ((ProfileInstallReceiver) outputTarget).setResultCode(code);
    }


    @Override
    public void onCancel() {
        // Cancellation of the signal is passed on to the operation held as the delegate.
        CancellableOperation fileItem = (CancellableOperation) this.delegate;
        fileItem.cancel();
    }

    // on error handler
    @Override
    public void onError(String message) {
    }

    @Override
    public ModelLoader build(MultiModelLoaderFactory ctx) {
        // The delegate is the nested type-10 handler made by the int constructor, so every loader
        // this factory builds shares its one model cache.
        MultiTypeHandler handler = (MultiTypeHandler) this.delegate;
        HttpGlideUrlLoader coder = new HttpGlideUrlLoader((ModelCache) handler.delegate);
        return coder;
    }

    @Override
    public void teardown() {
        // Nothing is held beyond the model cache.
    }

    @Override
    public Object rewindAndGet() throws IOException {
        // Resets the stream to the mark set by the type-2 constructor and returns the same stream,
        // so the next reader starts where the stream stood when it was wrapped.
        Object result = this.delegate;
        ((RecyclableBufferedInputStream) result).reset();
        return result;
    }


    public MultiTypeHandler(InputStream stream, ArrayPool bufferPool) {
        this.type = 2;
        RecyclableBufferedInputStream bufferedStream = new RecyclableBufferedInputStream(stream, bufferPool);
        this.delegate = bufferedStream;
        // 5242880 bytes is 5 MiB, the amount of read-ahead that rewindAndGet can undo.
        bufferedStream.mark(5242880);
    }

    public MultiTypeHandler(Context context) {
        this.type = 3;
        ContextLoaderProvider provider = new ContextLoaderProvider(context, 4);
        this.delegate = provider;
    }


    public MultiTypeHandler(int type) {
        this.type = type;

        switch (type) {
            case 10:
                // A model cache of size 500, which other types reach through the default branch's
                // nested handler.
                this.delegate = new ModelCache(500L);
                return;
            case 21:
                return;
            default:
                // Any type except 10 and 21 wraps a fresh type-10 handler, which build depends on.
                this.delegate = new MultiTypeHandler(10);
                return;
        }
    }

    public MultiTypeHandler(Uri uri, ClipDescription description, Uri extra) {
        this.type = 1;
        int apiLevel = Build.VERSION.SDK_INT;

        // InputContentInfo exists from API 25, so older devices get the compat wrapper instead.
        if (apiLevel >= 25) {
            InputContentInfo handlerV2 = new InputContentInfo(uri, description, extra);
            this.delegate = handlerV2;
        } else {
            InputContentInfoCompat result = new InputContentInfoCompat(uri, description, extra);
            this.delegate = result;
        }

    }


    /**
     * The behavior keeps its swipe direction to itself; it is read by reflection, and a behavior
     * that can't be read counts as SWIPE_DIRECTION_ANY (2).
     */
    public static int swipeDirectionOf(SwipeDismissBehavior behavior) {
        try {
            java.lang.reflect.Field field = SwipeDismissBehavior.class.getDeclaredField("swipeDirection");
            field.setAccessible(true);
            return field.getInt(behavior);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return SwipeDismissBehavior.SWIPE_DIRECTION_ANY;
        }
    }

    /** Kind 16: the server confirmed that this device's data was deleted. */
    @Override
    public void onSuccess(Object result) {
        Toaster.show(0, (Context) this.delegate, "数据已删除");
    }

    /** Kind 16: deleting this device's data on the server failed. */
    @Override
    public void onError(Exception exc) {
        // Falls back to a fixed reason when there is no exception or no message, so the toast
        // never shows null.
        String reason = exc == null || exc.getMessage() == null ? "网络错误" : exc.getMessage();
        Toaster.show(0, (Context) this.delegate, "删除失败：" + reason);
    }
}
