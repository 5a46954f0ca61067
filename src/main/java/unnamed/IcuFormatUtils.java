package unnamed;

import android.icu.text.DateFormat;
import android.icu.text.DisplayContext;
import android.icu.util.TimeZone;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.IntStream;

/**
 * ICU format utility using Android ICU API directly
 */
public abstract class IcuFormatUtils {

    /*
     * Creates format instance for skeleton string
     * @param locale target locale
     * @param skeleton ICU format skeleton
     * @return configured format instance
     */
    public static DateFormat createSkeletonFormat(Locale locale, String skeleton) {
        // The skeleton lists fields only; ICU chooses their order and separators for the locale.
        return DateFormat.getInstanceForSkeleton(skeleton, locale);
    }


    /*
     * Returns UTC time zone
     * @return UTC time zone instance
     */
    public static TimeZone utcTimeZone() {
        return TimeZone.getTimeZone("UTC");
    }

    /*
     * Wraps IOException as UncheckedIOException
     * @param ex original exception
     * @return unchecked wrapper
     */
    public static UncheckedIOException wrapIoException(IOException ex) {
        // The IOException is kept as the cause.
        return new UncheckedIOException(ex);
    }

    /*
     * Wraps IOException with message
     * @param message error message
     * @param ex original exception
     * @return unchecked wrapper with message
     */
    public static UncheckedIOException wrapIoExceptionWithMessage(
            String message, IOException ex) {
        return new UncheckedIOException(message, ex);
    }

    public static Object getOrZero(java.util.Map map, Integer key) {
        // An absent key yields Integer 0 rather than null.
        Object value = map.getOrDefault(key, 0);

        return value;
    }

    public static Object orNull(Optional opt) {
        // An empty Optional becomes null.
        Object result = opt.orElse(null);
        return result;
    }

    /*
     * Provides integer stream range
     * @param limit upper bound exclusive
     * @return int stream from 0 to limit-1
     */
    public static IntStream rangeOf(int limit) {
        // A limit of zero or less gives an empty stream.
        return IntStream.range(0, limit);
    }

    /*
     * Does nothing
     */
    public static void noOp() {
    }

    /*
     * Sets capitalization context for standalone format (Android ICU)
     * @param fmt icu date format instance
     */
    public static void setStandaloneCapitalization(DateFormat fmt) {
        // Mutates fmt in place; standalone capitalization applies to text shown on its own rather
        // than mid-sentence.
        fmt.setContext(DisplayContext.CAPITALIZATION_FOR_STANDALONE);
    }
}
