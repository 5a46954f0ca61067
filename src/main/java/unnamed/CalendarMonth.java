package unnamed;

import java.util.Calendar;

/**
 * A month of the date picker (Material's Month), held as the UTC start of its first day.
 */
public final class CalendarMonth {
    public final Calendar firstDay;

    public CalendarMonth(Calendar calendar) {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        this.firstDay = UtcCalendars.copy(calendar);
    }
}
