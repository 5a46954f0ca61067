/*
 * Looks up, once when the class loads, reflection handles into the hidden ActivityThread and
 * Activity internals. Each lookup catches every Throwable and leaves null when it fails. The
 * static fields are filled in declaration order, so the ActivityThread class is found before the
 * stop and relaunch lookups that depend on it. queueOnStopIfNecessary reads the activity's token
 * and thread through the field handles and checks that the activity is the instance being
 * recreated. It then posts a call to the three-parameter stop method, or the two-parameter one
 * when that is missing, to the front of the main looper's queue.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection handles for recreating an activity on API 26-27 without the extra stop/start
 * (copy of androidx's activity recreator): the activity's token and ActivityThread fields, the
 * ActivityThread's performStopActivity (2 or 3 parameters) and requestRelaunchActivity. Any handle
 * that cannot be found stays null and the caller falls back to Activity.recreate().
 */
public final class RecreateHelper {
    /**
     * Main-looper handler, so the queued stop runs on the thread that owns the activity, whatever
     * thread calls queueOnStopIfNecessary.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Must stay above the method handles: static initializers run in text order, and findStop and
     * findRelaunch return null while this is still unset.
     */
    public static final Class<?> activityThreadClass = findActivityThreadClass();
    /** Activity.mMainThread */
    public static final Field clientField = findField("mMainThread");
    /** Activity.mToken */
    public static final Field tokenField = findField("mToken");
    /** ActivityThread.performStopActivity(IBinder, boolean, String) */
    public static final Method primaryField = findStop(3);
    /** ActivityThread.performStopActivity(IBinder, boolean) */
    public static final Method secondaryField = findStop(2);
    /** ActivityThread.requestRelaunchActivity(...), only needed on API 26 and 27. */
    public static final Method method = findRelaunch();

    private RecreateHelper() {
    }

    private static Class<?> findActivityThreadClass() {
        try {
            return Class.forName("android.app.ActivityThread");
        } catch (Throwable t) {
            return null;
        }
    }

    private static Field findField(String name) {
        try {
            Field field = Activity.class.getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Method findStop(int params) {
        if (activityThreadClass == null) {
            return null;
        }
        try {
            // params 3 selects the (IBinder, boolean, String) overload and any other value the
            // (IBinder, boolean) one; getDeclaredMethod finds only methods declared on
            // ActivityThread itself, not inherited ones.
            Method m = params == 3
                    ? activityThreadClass.getDeclaredMethod("performStopActivity", android.os.IBinder.class, boolean.class, String.class)
                    : activityThreadClass.getDeclaredMethod("performStopActivity", android.os.IBinder.class, boolean.class);
            m.setAccessible(true);
            return m;
        } catch (Throwable t) {
            return null;
        }
    }

    private static Method findRelaunch() {
        // On any SDK other than 26 or 27 the handle is null without a lookup, so a null check
        // tells callers whether this path applies.
        if ((Build.VERSION.SDK_INT != 26 && Build.VERSION.SDK_INT != 27) || activityThreadClass == null) {
            return null;
        }
        try {
            Method m = activityThreadClass.getDeclaredMethod("requestRelaunchActivity", android.os.IBinder.class,
                    java.util.List.class, java.util.List.class, int.class, boolean.class,
                    android.content.res.Configuration.class, android.content.res.Configuration.class,
                    boolean.class, boolean.class);
            m.setAccessible(true);
            return m;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * Stops the old instance itself when the framework would not (it was paused for the relaunch
     * but never stopped); true when a stop was queued.
     */
    public static boolean queueOnStopIfNecessary(Object currentlyRecreatingToken, int recreatingHashCode, Activity activity) {
        try {
            // A null tokenField throws NullPointerException here, which the outer catch turns into
            // a logged false.
            final Object token = tokenField.get(activity);
            // Reference comparison of the token plus the hash code: only the very instance
            // recorded for recreation gets a stop, and any other activity returns false with
            // nothing posted.
            if (token != currentlyRecreatingToken || activity.hashCode() != recreatingHashCode) {
                return false;
            }
            final Object activityThread = clientField.get(activity);
            // Front of the queue so the stop runs before messages already waiting on the main
            // looper; token and thread are captured now, not re-read when it runs.
            handler.postAtFrontOfQueue(() -> {
                try {
                    if (primaryField != null) {
                        primaryField.invoke(activityThread, token, false, "AppCompat recreation");
                    } else {
                        secondaryField.invoke(activityThread, token, false);
                    }
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown on the main thread; subclasses and other messages are dropped
                    // without logging, and checked failures such as InvocationTargetException
                    // reach the logging branch.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null
                            && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                } catch (Throwable t) {
                    android.util.Log.e("ActivityRecreator", "Exception while invoking performStopActivity", t);
                }
            });
            // true only means the stop was posted; whether it later succeeds is not reported back.
            return true;
        } catch (Throwable t) {
            android.util.Log.e("ActivityRecreator", "Exception while fetching field values", t);
            return false;
        }
    }
}
