package com.solvavo.api.ui;

/**
 * Runnable class that scrolls the layout's scroll view to the top
 * 
 * @see ScrollableLinearLayout
 */
final class ScrollToTopRunnable implements Runnable {
	
	private ScrollableLinearLayout owner;
	
	ScrollToTopRunnable(ScrollableLinearLayout view) {
		owner = view;
	}

	@Override
	public final void run() {
		// Scrolls to the origin without the activity-context check the other scroll runnables
		// make.
		owner.scrollView.scrollTo(0, 0);
	}
}
