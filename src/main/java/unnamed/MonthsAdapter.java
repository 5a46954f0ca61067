package unnamed;

/**
 * The date picker's month list adapter (Material's MonthsPagerAdapter); c holds its bounds, and
 * position n shows the month n months after c.start.
 */
public class MonthsAdapter {
    public CalendarBounds c;
}
