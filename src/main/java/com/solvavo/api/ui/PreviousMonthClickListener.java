/*
 * Click handler that moves the calendar widget it was given back by one month.
 */
package com.solvavo.api.ui;

import android.view.View;

final class PreviousMonthClickListener implements View.OnClickListener {
	
	private CalendarWidget calendar;
	
	PreviousMonthClickListener(CalendarWidget calendar) {
		this.calendar = calendar;
	}

	@Override
	public final void onClick(View view) {
		calendar.showPreviousMonth();
	}
}
