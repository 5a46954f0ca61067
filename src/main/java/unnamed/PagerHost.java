package unnamed;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Owner of a paged month list (Material's MaterialCalendar); pager is the list.
 */
public class PagerHost {
    public RecyclerView pager;
}
