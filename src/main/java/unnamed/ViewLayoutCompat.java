/*
 * Holds an API-level flag, a reflective handle to View's computeFitSystemWindows(Rect, Rect), and
 * a right-to-left layout check. The handle is looked up and made accessible once, when the class
 * loads. It stays null if the method is not found, so callers must test it before invoking.
 */
package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import java.lang.reflect.Method;
import java.util.WeakHashMap;

public abstract class ViewLayoutCompat {

    /**
     * True from API 27 onward.
     */
    public static final boolean isApi27OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1;

    public static final Method computeFitSystemWindowsMethod;

    static {
        Method computeFitSystemWindows = null;
        try {
            computeFitSystemWindows = View.class.getDeclaredMethod(
                    "computeFitSystemWindows", Rect.class, Rect.class);
            if (!computeFitSystemWindows.isAccessible()) {
                computeFitSystemWindows.setAccessible(true);
            }
        } catch (NoSuchMethodException ignore) {
        }
        // Null here means View declares no such method on this device.
        computeFitSystemWindowsMethod = computeFitSystemWindows;
    }

    public static boolean isRtl(View view) {
        // Reading the registry makes sure its class is initialised.
        WeakHashMap viewMap = ViewCompatRegistry.viewProperties;
        // Uses the resolved layout direction, not the one requested in layout attributes.
        return view.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
