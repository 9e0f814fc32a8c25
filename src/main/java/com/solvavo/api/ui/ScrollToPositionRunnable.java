package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

/**
 * Runnable class that scrolls the layout's scroll view to the provided position
 * 
 * @see ScrollableLinearLayout
 */
final class ScrollToPositionRunnable implements Runnable {
	
	private ScrollableLinearLayout owner;
	private int scrollX;
	private int scrollY;
	
	ScrollToPositionRunnable(ScrollableLinearLayout view, int scrollX, int scrollY) {
		this.owner = view;
		this.scrollX = scrollX;
		this.scrollY = scrollY;
	}

	@Override
	public final void run() {
		// Skipped when there is no activity context. The coordinates are the ones captured when
		// the task was created.
		if (KonyMain.getActContext() != null)
			owner.scrollView.scrollTo(scrollX, scrollY);
	}
}
