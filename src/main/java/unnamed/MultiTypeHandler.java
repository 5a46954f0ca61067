package unnamed;

import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;

import androidx.profileinstaller.ProfileInstallReceiver;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.WeakHashMap;

/**
 * Multi-type handler; the type selects the role and the kind of delegate held
 */
public final class MultiTypeHandler implements LoaderFactory, FileEncoder, ProgressCallback, StreamRewinder,
        ResultCallback, ProgressListener, CancelListener, ErrorListener, ViewCommand {

    /**
     * Each method casts delegate to the class its role needs, so a method called for another role
     * throws ClassCastException.
     */
    public final int type;       // handler variant type
    public Object delegate;    // delegate object

    public MultiTypeHandler(int type, Object typeHandler) {
        this.type = type;
        this.delegate = typeHandler;
    }

    @Override
    public boolean trySwipeDismiss(View view) {
        // A view the behavior rejects is left untouched, and false is returned.
        SwipeDismissBehavior swipeHandler = (SwipeDismissBehavior) this.delegate;
        boolean isReady;

        // check the view can be dismissed
        if (!swipeHandler.canSwipeDismissView(view)) {
            isReady = false;
        } else {
            WeakHashMap viewMap = ViewHelper.animatorMap;
            boolean isRtl = false;

            // check layout direction
            if (ViewLayoutDirection.get(view) == 1) {
                isRtl = true;
            }

            int dirLimit = swipeHandler.swipeDirection;
            int dirOther = 1;
            // Swipe direction 0 under RTL, or 1 under LTR, moves the view left by its width; every
            // other case moves it right.
            int offset;

            // check swipe direction and dismiss view
            if (dirLimit == 0 && isRtl) {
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

    @Override
    public void finish() {
        ((PooledBufferedInputStream) delegate).release();
    }

    @Override
    public void onStart() {
    }

    @Override
    public boolean handle(Object input, File destFile, EncodeOptions options) {
        InputStream inputStream = (InputStream) input;
        boolean copied = false;  // set once the copy completed
        BufferPool arrayPool = (BufferPool) this.delegate;
        // A 64 KiB buffer is borrowed from the pool, and the finally block always returns it.
        byte[] buffer = (byte[]) arrayPool.get(byte[].class, 65536);
        OutputStream fileOut = null;

        try {
            fileOut = new FileOutputStream(destFile);

            int bytesRead;
            // The input is read to its end but not closed here.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                fileOut.write(buffer, 0, bytesRead);
            }

            // Closed inside try so a close failure returns false; the second close in finally is
            // then a no-op.
            fileOut.close();
            copied = true;  // copy ok
        } catch (IOException e) {
            // ignore IO errors
        } finally {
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
        // E.g. 0 becomes 5, 100 becomes 95, and 42 stays 42.
        int safeValue = Math.max(5, Math.min(95, percent));
        ((ActivityHolder) this.delegate).postProgress(safeValue, message);
    }

    @Override
    public void onFailure(int code, String message) {
        ((JobController) this.delegate).markFailed();
    }


    @Override
    public void onWarn(String message) {
    }

    @Override
    public boolean isCancelled() {
        boolean cancelled;

        switch (type) {
            case 4:
                Object taskDelegate = this.delegate;
                JobController taskObj = (JobController) taskDelegate;

                // A missing controller counts as not cancelled.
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
                // Every other type expects an ActivityHolder delegate.
                Object holderDelegate = this.delegate;
                ActivityHolder holderObj = (ActivityHolder) holderDelegate;
                boolean cancelledNow = holderObj.isCancelled();
                return cancelledNow;
        }
    }


    @Override
    public void setInstallResultCode(int code, Object error) {
        // determine result label
        String resultType;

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
            // Code 9 and unknown codes get an empty label.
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
            // Only codes 6, 7 and 8 are logged, so error must then be a Throwable or null.
            Log.e("ProfileInstaller", resultType, (Throwable) error);
        }

        // The code is passed on whether or not it was logged.
        Object outputTarget = this.delegate;
        ((ProfileInstallReceiver) outputTarget).setResultCode(code);
    }


    @Override
    public void onCancel() {
        FileItem fileItem = (FileItem) this.delegate;
        fileItem.cancel();
    }

    // on error handler
    @Override
    public void onError(String message) {
    }

    @Override
    public Loader createCoder(AnimatorContext ctx) {
        // This role needs another MultiTypeHandler as its delegate.
        MultiTypeHandler handler = (MultiTypeHandler) this.delegate;
        HandlerLoader coder = new HandlerLoader(handler);
        return coder;
    }

    @Override
    public Object resetAndGet() {
        Object result = this.delegate;
        ((PooledBufferedInputStream) result).reset();
        return result;
    }


    public MultiTypeHandler(InputStream stream, BufferPool bufferPool) {
        this.type = 2;
        PooledBufferedInputStream bufferedStream = new PooledBufferedInputStream(stream, bufferPool);
        this.delegate = bufferedStream;
        // Marked so resetAndGet can rewind across up to 5242880 bytes (5 MiB) of reads.
        bufferedStream.mark(5242880);
    }

    public MultiTypeHandler(Context context) {
        this.type = 3;
        ContextLoaderProvider provider = new ContextLoaderProvider(context, 4);
        this.delegate = provider;
    }


    public MultiTypeHandler(int type) {
        this.type = type;

        // Type 10 holds a SizedCache and type 21 holds nothing. Any other type wraps a new type-10
        // handler, so the recursion stops one level down.
        switch (type) {
            case 10:
                this.delegate = new SizedCache(500L);
                return;
            case 21:
                return;
            default:
                this.delegate = new MultiTypeHandler(10);
                return;
        }
    }

    public MultiTypeHandler(Uri uri, ClipDescription description, Uri extra) {
        this.type = 1;
        int apiLevel = Build.VERSION.SDK_INT;

        // API 25 and up use PlatformContentInfo; older levels get LoadResult.
        if (apiLevel >= 25) {
            PlatformContentInfo handlerV2 = new PlatformContentInfo(uri, description, extra);
            this.delegate = handlerV2;
        } else {
            LoadResult result = new LoadResult(uri, description, extra, 16);
            this.delegate = result;
        }

    }

}
