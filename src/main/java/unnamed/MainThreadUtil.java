package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * The main thread's handler (Glide's Util.getUiThreadHandler), made on first use.
 */
public final class MainThreadUtil {
    private static volatile Handler handler;

    public static Handler getHandler() {
        if (handler == null) {
            synchronized (MainThreadUtil.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return handler;
    }
}
