/*
 * Handles clicks in three modes. Modes 0 and 1 step one position back or forward from a position
 * taken from the month list's layout manager. When the new position is in range, they add that
 * many months to a base calendar from the constraints object and show that month through
 * MonthCalendar.showMonth. Mode 2 sends a menu item, built once in its constructor, to a toolbar's
 * window callback.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Calendar;

public final class MonthNavClickListener implements View.OnClickListener {
    public final int mode;
    public final Object picker;
    public final Object data;

    public MonthNavClickListener(MonthCalendar calendarSelector, com.google.android.material.datepicker.c calendarConstraints, int i) {
        this.mode = i;
        this.picker = calendarSelector;
        this.data = calendarConstraints;
    }

    @Override
    public final void onClick(View view) {
        int index;
        int firstIndex;
        switch (this.mode) {
            case 0:
                MonthCalendar calendarSelector = (MonthCalendar) this.picker;
                // Subtracts one from the layout manager's I0 result; a result of 0 gives -1, which
                // fails the check below and leaves the view unchanged.
                index = ((LinearLayoutManager) calendarSelector.monthsList.getLayoutManager()).I0() - 1;
                if (index >= 0) {
                    Calendar calendar = UtcCalendars.calendarFor(((com.google.android.material.datepicker.c) this.data).c.a.a);
                    // Field 2 is Calendar.MONTH, so position 5 over a base of January gives June
                    // of the same year.
                    calendar.add(2, index);
                    calendarSelector.showMonth(new CalendarMonth(calendar));
                    return;
                }
                return;
            case 1:
                MonthCalendar calendarSelector2 = (MonthCalendar) this.picker;
                RecyclerView recyclerView = calendarSelector2.monthsList;
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                View firstView = linearLayoutManager.K0(0, false, linearLayoutManager.v());
                // A null view counts as position -1, so the next position becomes 0.
                if (firstView == null) {
                    firstIndex = -1;
                } else {
                    firstIndex = LayoutPositions.positionOf(firstView);
                }
                int i = firstIndex + 1;
                // The new position must be below the adapter's a() value; otherwise the click
                // shows nothing.
                if (i < recyclerView.getAdapter().a()) {
                    Calendar calendar2 = UtcCalendars.calendarFor(((com.google.android.material.datepicker.c) this.data).c.a.a);
                    calendar2.add(2, i);
                    calendarSelector2.showMonth(new CalendarMonth(calendar2));
                    return;
                }
                return;
            default:
                ToolbarWrapper toolbarWrapper = (ToolbarWrapper) this.picker;
                Window.Callback callback = toolbarWrapper.windowCallback;
                // The callback is called only when it exists and the wrapper's menuPrepared flag
                // is set; otherwise the click is ignored.
                if (callback != null && toolbarWrapper.menuPrepared) {
                    // Feature id 0 is Window.FEATURE_OPTIONS_PANEL, so the item arrives like an
                    // options-menu selection.
                    callback.onMenuItemSelected(0, (SimpleMenuItem) this.data);
                    return;
                }
                return;
        }
    }

    /**
     * The menu item takes the toolbar's context and the current title reference now, so a later
     * reassignment of toolbarWrapper.title does not reach it.
     */
    public MonthNavClickListener(ToolbarWrapper toolbarWrapper) {
        this.mode = 2;
        this.picker = toolbarWrapper;
        Context context = toolbarWrapper.toolbar.getContext();
        CharSequence title = toolbarWrapper.title;
        SimpleMenuItem menuItem = new SimpleMenuItem();
        menuItem.numericShortcutModifiers = 4096;
        menuItem.alphabeticShortcutModifiers = 4096;
        menuItem.iconTint = null;
        menuItem.iconTintMode = null;
        menuItem.hasIconTint = false;
        menuItem.hasIconTintMode = false;
        menuItem.flags = 16;
        menuItem.context = context;
        menuItem.title = title;
        this.data = menuItem;
    }
}
