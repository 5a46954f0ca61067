/*
 * Registers a dialog-backed back callback on an activity's back dispatcher and removes it again.
 * The parameters are typed as Object and cast to the platform types, which exist only from API 33.
 * Callers must keep the returned callback and pass it back, with the same dispatcher, to
 * unregister it.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Objects;

/**
 * Android 13+ 返回手势分发辅助类。
 * <p>提供 {@link android.window.OnBackInvokedDispatcher} 回调的注册和注销。</p>
 */
public abstract class BackDispatcherHelper {

    public static OnBackInvokedDispatcher getBackDispatcher(Activity activity) {
        return activity.getOnBackInvokedDispatcher();
    }

    /**
     * The dialog is null-checked before anything is registered, so a null dialog throws
     * NullPointerException and leaves the dispatcher unchanged.
     */
    public static OnBackInvokedCallback registerCallback(Object dispatcherObj, Dialog runnable) {
        BackInvokeAction onBackInvokedCallback = new BackInvokeAction(0, Objects.requireNonNull(runnable));
        OnBackInvokedDispatcher backDispatcher = (OnBackInvokedDispatcher) dispatcherObj;
        backDispatcher.registerOnBackInvokedCallback(1000000, onBackInvokedCallback);
        return onBackInvokedCallback;
    }

    /**
     * A wrong object type for either argument fails with ClassCastException.
     */
    public static void unregisterCallback(Object dispatcherObj, Object callbackObj) {
        OnBackInvokedCallback callback = (OnBackInvokedCallback) callbackObj;
        OnBackInvokedDispatcher backDispatcher = (OnBackInvokedDispatcher) dispatcherObj;
        backDispatcher.unregisterOnBackInvokedCallback(callback);
    }
}
