/*
 * Wraps ContextCompat's self-permission check so callers get the platform's grant result code for
 * a context and permission name unchanged.
 */
package unnamed;

import android.content.Context;
import androidx.core.content.ContextCompat;

/** Runtime permission checks. */
public final class PermissionUtils {
    /**
     * Private, so the class is only used through its static method.
     */
    private PermissionUtils() {
    }

    /** PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1). */
    public static int checkPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
