/*
 * Click handler that moves the calendar widget it was given forward by one month.
 */
package com.solvavo.api.ui;

import android.view.View;

final class NextMonthClickListener implements View.OnClickListener {
	
	private CalendarWidget calendar;
	
	NextMonthClickListener(CalendarWidget calendar) {
		this.calendar = calendar;
	}

	@Override
	public final void onClick(View view) {
		calendar.showNextMonth();
	}
}
