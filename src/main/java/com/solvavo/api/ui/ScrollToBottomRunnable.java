package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

/**
 * Runnable class that scrolls the layout's scroll view to the bottom
 * 
 * @see ScrollableLinearLayout
 */
final class ScrollToBottomRunnable implements Runnable {
	
	private ScrollableLinearLayout owner;
	
	ScrollToBottomRunnable(ScrollableLinearLayout view) {
		owner = view;
	}

	@Override
	public final void run() {
		// Skipped when there is no activity context. The target Y is this layout's height from its
		// last measure pass.
		if (KonyMain.getActContext() != null)
			owner.scrollView.scrollTo(0, owner.getMeasuredHeight());
	}
}
