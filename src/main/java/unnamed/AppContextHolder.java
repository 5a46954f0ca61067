package unnamed;

import android.content.Context;

/** The application context, for helpers that run without one handed in (set by the engine's init). */
public final class AppContextHolder {
    public static volatile Context context;

    private AppContextHolder() {
    }

    public static void set(Context context) {
        AppContextHolder.context = context != null && context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }
}
