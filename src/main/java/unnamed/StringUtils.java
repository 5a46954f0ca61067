package unnamed;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small string helpers (a number after a prefix, builders started with text), plus two one-liners
 * of library copies: the done check of a request state and applying a fragment view state.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static String join3(String a, String b, String c) {
        return a + b + c;
    }

    /** prefix + number, e.g. ("file_", 3) gives "file_3". */
    public static String concat(int number, String prefix) {
        return prefix + number;
    }

    public static String concatInt(int number, String prefix) {
        return prefix + number;
    }

    public static String appendNumber(int number, String prefix) {
        return prefix + number;
    }

    public static String prefixed(int number, String prefix) {
        return prefix + number;
    }

    public static String prefixNumber(int number, String prefix) {
        return prefix + number;
    }

    public static String formatName(int number, String prefix) {
        return prefix + number;
    }

    /** A builder holding prefix + number + suffix, for more to be appended. */
    public static StringBuilder wrapNumber(int number, String prefix, String suffix) {
        return new StringBuilder(prefix).append(number).append(suffix);
    }

    public static StringBuilder buildMessage(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    /** Logs the message built from prefix and the failure's own message, with the failure. */
    public static void logWithMessage(Throwable failure, StringBuilder prefix, String tag, Throwable logged) {
        Log.w(tag, prefix.append(failure != null ? failure.getMessage() : null).toString(), logged);
    }

    /** Request states are 1-based (running, paused, cleared, success, failed); the last two are done. */
    public static boolean isDoneStatus(int status) {
        return status == 4 || status == 5;
    }

    /**
     * Applies a fragment's final view state (1 removed, 2 visible, 3 gone, 4 invisible) to its
     * view.
     */
    public static void addToContainer(View view, int state) {
        if (view == null) {
            return;
        }
        switch (state) {
            case 1: {
                ViewGroup parent = view.getParent() instanceof ViewGroup ? (ViewGroup) view.getParent() : null;
                if (parent != null) {
                    parent.removeView(view);
                }
                break;
            }
            case 2:
                view.setVisibility(View.VISIBLE);
                break;
            case 3:
                view.setVisibility(View.GONE);
                break;
            case 4:
                view.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }
}
