/*
 * Keeps a month header in step with a scrolling list of months. On each scroll it picks a visible
 * position: the first one when dx is negative, otherwise the last. It adds that many months to the
 * first month of the range, stores the result in picker.currentMonth and writes a month-and-year
 * label to the button. When scrolling stops, the label is read out for accessibility.
 */
package unnamed;

import android.icu.text.DateFormat;
import android.icu.text.DisplayContext;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public final class MonthPickerScrollListener extends RecyclerView.OnScrollListener {
	public final CalendarFragment picker;
	public final MonthsAdapter calendar;
	public final MaterialButton monthLabel;

	public MonthPickerScrollListener(CalendarFragment picker, MonthsAdapter calendar, MaterialButton monthLabel) {
		this.picker = picker;
		this.calendar = calendar;
		this.monthLabel = monthLabel;
	}

	@Override
	public final void onScrollStateChanged(RecyclerView recyclerView, int state) {
		// State 0 is RecyclerView.SCROLL_STATE_IDLE, so the label is announced only once the list
		// settles.
		if(state == 0) {
			recyclerView.announceForAccessibility(monthLabel.getText());
		}
	}

	@Override
	public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		CalendarBounds monthAdapter = calendar.c;
		CalendarFragment picker = this.picker;
		int firstVisiblePosition;
		if(dx < 0) {
			LinearLayoutManager linearLayoutManager = (LinearLayoutManager) picker.monthsList.getLayoutManager();
			View firstView = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstVisibleItemPosition());
			if(firstView == null) {
				// With no view at the first visible position, -1 is used, which moves the month
				// one before the range start.
				firstVisiblePosition = -1;
			} else {
				firstVisiblePosition = linearLayoutManager.getPosition(firstView);
			}
		} else {
			firstVisiblePosition = ((LinearLayoutManager) picker.monthsList.getLayoutManager()).findLastVisibleItemPosition();
		}
		Calendar current = UtcCalendars.copy(monthAdapter.start.firstDay);
		// Field 2 is Calendar.MONTH. Example: a range starting in January with position 3 gives
		// April.
		current.add(2, firstVisiblePosition);
		picker.currentMonth = new CalendarMonth(current);
		Calendar current2 = UtcCalendars.copy(monthAdapter.start.firstDay);
		current2.add(2, firstVisiblePosition);
		// Field 5 is DAY_OF_MONTH, so the label is formatted from the first day of that month.
		current2.set(5, 1);
		Calendar current2copy = UtcCalendars.copy(current2);
		current2copy.get(2);
		current2copy.get(1);
		current2copy.getMaximum(7);
		current2copy.getActualMaximum(5);
		current2copy.getTimeInMillis();
		boolean sdk24plus = Build.VERSION.SDK_INT >= 24;
		String label;
		long monthMillis = current2copy.getTimeInMillis();
		// API 24 and later use an ICU "yMMMM" skeleton in UTC with standalone capitalization.
		// Older releases use DateUtils.formatDateTime with fixed flags.
		if(sdk24plus) {
			Locale locale = Locale.getDefault();
			AtomicReference timeReference = UtcCalendars.timeReference;
			DateFormat format = IcuFormatUtils.createSkeletonFormat(locale, "yMMMM");
			format.setTimeZone(IcuFormatUtils.utcTimeZone());
			DisplayContext context = DisplayContext.CAPITALIZATION_FOR_STANDALONE;
			IcuFormatUtils.setStandaloneCapitalization(format);
			label = format.format(new Date(monthMillis));
		} else {
			label = DateUtils.formatDateTime(null, monthMillis, 8228);
		}
		monthLabel.setText(label);
	}
}
