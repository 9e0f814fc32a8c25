package com.solvavo.api.ui;

/**
 * Task that forwards two arguments to the custom widget when run
 */
final class CustomWidgetInvokeTask implements Runnable {
	
	private KonyCustomWidget widget;
	private Object firstArg;
	private Object secondArg;
	
	/**
	 * Both arguments are kept by reference and passed as they are to invokeMethod when run.
	 */
	CustomWidgetInvokeTask(KonyCustomWidget widget, Object firstArg, Object secondArg){
		this.widget = widget;
		this.firstArg = firstArg;
		this.secondArg = secondArg;
	}
	
	@Override
	public void run(){
		widget.invokeMethod(firstArg, secondArg);
	}
}
