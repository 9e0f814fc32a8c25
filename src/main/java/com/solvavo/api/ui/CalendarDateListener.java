/*
 * Handles a tap on one day cell of the calendar widget. A selectable day is copied into the
 * widget's selected date fields. A day from an adjacent month moves the display to that month. An
 * in-month day is marked selected. The calendar is then redrawn, and the date listener is told
 * whether the tapped day was selectable. With restrictToCurrentMonth set, a day outside the
 * displayed month changes no state and is only invalidated.
 */
package com.solvavo.api.ui;

import java.util.Calendar;

import engine.CalendarDayView;

/**
 * Class to act as listener for date clicks within a calendar
 * 
 * @see CalendarWidget
 * @see CalendarDayView.OnDayClickListener
 * 
 */
final class CalendarDateListener implements CalendarDayView.OnDayClickListener {
	
	private CalendarWidget calendar;
	
	CalendarDateListener(CalendarWidget calendar) {
		this.calendar = calendar;
	}

	@Override
	public final void onDayClicked(CalendarDayView day) {
		if (day.isSelectable() == true && (!this.calendar.restrictToCurrentMonth
				|| day.isInCurrentMonth())) {
			this.calendar.clearSelection();
			this.calendar.selectedDate.setTimeInMillis(day.getDate()
					.getTimeInMillis());
			// The month is zero-based.
			this.calendar.selectedYear = this.calendar.selectedDate.get(Calendar.YEAR);
			this.calendar.selectedMonth = this.calendar.selectedDate.get(Calendar.MONTH);
			this.calendar.selectedDay = this.calendar.selectedDate.get(Calendar.DAY_OF_MONTH);

			this.calendar.onDateChanged();
		}

        // Only days shown from a neighbouring month trigger navigation; in-month days are just
        // marked selected below.
        if (!day.isInCurrentMonth()) {
			if (calendar.restrictToCurrentMonth==false)
			{
            int clickedMonth = day.getDate().get(Calendar.MONTH);
            int clickedYear = day.getDate().get(Calendar.YEAR);


            // Example: displayed month 11 and clicked month 0 of the next year fails this test, so
            // the year branch moves forward one month.
            if (clickedYear == calendar.displayedYear) {
                if (clickedMonth > calendar.displayedMonth) {
                    calendar.showNextMonth();

                } else {
                    calendar.showPreviousMonth();

                }
            } else if (clickedYear > calendar.displayedYear) {
                calendar.showNextMonth();
            } else {
                calendar.showPreviousMonth();
            }
            }
            else
			{
                day.invalidate();
            }

        }

        else if (day.isSelectable())
        {
            day.setSelected(true);

        }




		if ((this.calendar.restrictToCurrentMonth) && !day.isInCurrentMonth())
			;
		else
			this.calendar.updateDisplay();

		if ((this.calendar.dateListener != null) && ((!this.calendar.restrictToCurrentMonth)
				|| (day.isInCurrentMonth()))) {
			this.calendar.dateListener.onDateSelected(day.isSelectable());
		}
	}
}
