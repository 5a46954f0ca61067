package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The date picker's calendar page (Material's MaterialCalendar): its month list and the month
 * it shows.
 */
public class CalendarFragment {
    public RecyclerView monthsList;
    public CalendarMonth currentMonth;
}
