package unnamed;

/**
 * The months a date picker may show (Material's CalendarConstraints); start is the first.
 */
public class CalendarBounds {
    public CalendarMonth start;
}
