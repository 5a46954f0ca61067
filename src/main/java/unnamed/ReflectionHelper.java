package unnamed;

import android.util.Log;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * Calls a hidden no-argument TextView method by reflection, as the auto-size helper does.
 */
public abstract class ReflectionHelper {
    /** Returns the method's result, or defaultValue when the call fails. */
    public static Object invokeOrDefault(String methodName, Object target, Object defaultValue) {
        try {
            Method method = TextView.class.getDeclaredMethod(methodName);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (Exception e) {
            Log.w("ACTVAutoSizeHelper", "Failed to invoke TextView#" + methodName + "() method", e);
            return defaultValue;
        }
    }
}
