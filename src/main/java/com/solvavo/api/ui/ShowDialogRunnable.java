package com.solvavo.api.ui;

/**
 * Runnable class to show a dialog
 */
final class ShowDialogRunnable implements Runnable {
	
	private PopupDialog dialog;
	
	/**
	 * Wraps dialog.show() so it can be queued as a Runnable.
	 */
	ShowDialogRunnable(PopupDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void run() {
		dialog.show();
	}
}
