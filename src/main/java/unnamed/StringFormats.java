package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Small string builders the code uses, and the view-state helpers of the copied fragment
 * special-effects code. View states: 1 removed, 2 visible, 3 gone, 4 invisible.
 */
public final class StringFormats {
    private static final String[] VOLUME_TYPE_NAMES = {"ZIP_NUMBERED", "ZIP_LEGACY", "RAR_NEW", "RAR_OLD", "SEVEN_ZIP"};

    private StringFormats() {
    }

    /** prefix followed by the value, e.g. "Not enough bytes to read: 4". */
    public static String format(int value, String prefix) {
        return prefix + value;
    }

    /** separator followed by the index, e.g. "_2". */
    public static String formatIndex(int index, String separator) {
        return separator + index;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    /** Name of a split-volume type (1..5), "null" for 0. */
    public static String typeName(int type) {
        if (type >= 1 && type <= VOLUME_TYPE_NAMES.length) {
            return VOLUME_TYPE_NAMES[type - 1];
        }
        return "null";
    }

    public static int stateFromVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            return 2;
        }
        if (visibility == View.INVISIBLE) {
            return 4;
        }
        if (visibility == View.GONE) {
            return 3;
        }
        throw new IllegalArgumentException("Unknown visibility " + visibility);
    }

    /** A visible view with alpha 0 counts as invisible. */
    public static int stateFromView(View view) {
        if (view.getAlpha() == 0.0f && view.getVisibility() == View.VISIBLE) {
            return 4;
        }
        return stateFromVisibility(view.getVisibility());
    }

    public static void applyState(View view, int state) {
        switch (state) {
            case 1: {
                ViewGroup parent = view.getParent() instanceof ViewGroup ? (ViewGroup) view.getParent() : null;
                if (parent != null) {
                    parent.removeView(view);
                }
                return;
            }
            case 2:
                view.setVisibility(View.VISIBLE);
                return;
            case 3:
                view.setVisibility(View.GONE);
                return;
            case 4:
                view.setVisibility(View.INVISIBLE);
                return;
            default:
        }
    }
}
