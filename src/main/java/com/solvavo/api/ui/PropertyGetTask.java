package com.solvavo.api.ui;

/**
 * Task that reads a property through the custom widget and stores the result in the widget
 */
final class PropertyGetTask implements Runnable {
	
	private KonyCustomWidget widget;
	private Object arg;
	
	PropertyGetTask(KonyCustomWidget widget, Object arg){
		this.widget = widget;
		this.arg = arg;
	}
	
	@Override
	public void run(){
		// The value can be read from widget.propertyValue only after run has completed.
		widget.propertyValue = widget.onPropertyGet(widget.nativeComponent, arg);
	}
}
