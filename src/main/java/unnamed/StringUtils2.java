package unnamed;

import android.widget.EditText;
import java.io.Closeable;

/**
 * String helpers shared across the app: joins, builders started with a prefix, cutting a number of
 * characters off the end, the text of an input field, and the ordinal/name of the enum values
 * that the code keeps as ints (value = ordinal + 1, 0 = none).
 */
public final class StringUtils2 {
    /** Names of the ConstraintAnchor types, by ordinal. */
    private static final String[] ANCHOR_TYPE_NAMES = {
        "NONE", "LEFT", "TOP", "RIGHT", "BOTTOM", "BASELINE", "CENTER", "CENTER_X", "CENTER_Y"
    };

    private StringUtils2() {
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c) {
        return a + b + c;
    }

    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

    public static String join(String a, String b, String c) {
        return a + b + c;
    }

    public static String concatWithSeparator(String a, String separator, String b) {
        return a + separator + b;
    }

    public static String append(String a, String b) {
        return a + b;
    }

    public static String formatNameVersion(String name, String separator, String version) {
        return name + separator + version;
    }

    /** prefix + number + suffix, e.g. (2, ".part", ".rar") gives ".part2.rar". */
    public static String wrapNumber(int number, String prefix, String suffix) {
        return prefix + number + suffix;
    }

    /** prefix + number + suffix, e.g. (3, "解压所选（", "）") gives "解压所选（3）". */
    public static String wrap(int number, String prefix, String suffix) {
        return prefix + number + suffix;
    }

    public static StringBuilder builderOf(String prefix) {
        return new StringBuilder(String.valueOf(prefix));
    }

    public static StringBuilder builder(String prefix) {
        return builderOf(prefix);
    }

    public static StringBuilder newBuilder(String prefix) {
        return builderOf(prefix);
    }

    public static StringBuilder startBuilder(String prefix) {
        return builderOf(prefix);
    }

    public static StringBuilder buildMessage(String a, String b, String c) {
        StringBuilder sb = new StringBuilder();
        sb.append(a).append(b).append(c);
        return sb;
    }

    public static StringBuilder joinToBuilder(String a, String b, String c) {
        return buildMessage(a, b, c);
    }

    /**
     * Cuts count characters off the end of text, after dropping start characters at the front:
     * (1, 0, "/a/b/") gives "/a/b".
     */
    public static String dropLast(int count, int start, String text) {
        int end = text.length() - count;
        if (end < start) {
            return "";
        }
        return text.substring(start, end);
    }

    public static String trimTail(int count, int start, String text) {
        return dropLast(count, start, text);
    }

    public static String trimEnd(int count, int start, String text) {
        return dropLast(count, start, text);
    }

    public static String trimRange(int count, int start, String text) {
        return dropLast(count, start, text);
    }

    public static String substring(int count, int start, String text) {
        return dropLast(count, start, text);
    }

    /** The text of an input field without surrounding blanks ("" when it has none). */
    public static String textOf(EditText editText) {
        CharSequence text = editText.getText();
        return text == null ? "" : text.toString().trim();
    }

    public static String trimmedText(EditText editText) {
        return textOf(editText);
    }

    /** Ordinal of an enum value kept as an int (ordinal + 1); -1 for none (0). */
    public static int ordinal(int value) {
        return value - 1;
    }

    public static int ordinalOf(int value) {
        return ordinal(value);
    }

    public static int stepOf(int value) {
        return ordinal(value);
    }

    public static int kindOf(int value) {
        return ordinal(value);
    }

    /** Name of a ConstraintAnchor type kept as an int. */
    public static String nameOf(int value) {
        int ordinal = value - 1;
        return ordinal >= 0 && ordinal < ANCHOR_TYPE_NAMES.length ? ANCHOR_TYPE_NAMES[ordinal] : "null";
    }

    /** Whether a tag kept by a cache is to be closed when the cache is cleared. */
    public static boolean shouldClose(Closeable closeable) {
        return closeable != null;
    }
}
