package unnamed;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

/**
 * UTC calendar days of the date picker (Material's UtcDates).
 */
public final class UtcCalendars {
    /** The picker's time source; null means the system clock. */
    public static final AtomicReference timeReference = new AtomicReference();

    /** A UTC calendar at the start of the calendar's day (its day as seen in UTC). */
    public static Calendar copy(Calendar calendar) {
        Calendar inUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        inUtc.setTimeInMillis(calendar.getTimeInMillis());
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        day.clear();
        day.set(inUtc.get(Calendar.YEAR), inUtc.get(Calendar.MONTH), inUtc.get(Calendar.DAY_OF_MONTH));
        return day;
    }
}
