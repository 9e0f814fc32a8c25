/*
 * Pairs a widget gesture listener with a detector chosen by mode. Mode 1 uses the platform
 * GestureDetector, and any other mode uses CustomGestureDetector requiring exactly that many
 * pointers, for example mode 2 for two-finger gestures.
 */
package com.solvavo.api.ui;

import android.view.GestureDetector;

import engine.WidgetGestureListener;

public final class GestureDetectorWrapper {
	public int mode;
	public WidgetGestureListener listener;
	public GestureDetector detector;
	GestureDetectorWrapper(int mode, WidgetGestureListener theListener) {
		super();
		this.mode = mode;
		this.listener = theListener;
		GestureDetector detector;
		if(mode == 1){
			detector = new GestureDetector(this.listener);
		} else {
			detector = new CustomGestureDetector(theListener);
			((CustomGestureDetector)detector).setPointerCount(mode);
		}
		this.detector = detector;
	}

	public final GestureDetectorWrapper withSource(GestureSource anchor) {
		// creates a new GestureDetectorWrapper around the listener derived
		// for the given anchor
		WidgetGestureListener sourceListener = this.listener.forSource(anchor);
		// The new wrapper keeps the mode, so it gets the same kind of detector.
		return new GestureDetectorWrapper(this.mode, sourceListener);
	}

	public final void setInnerListener(WidgetGestureListener.InnerListener innerListener) {
		this.listener.setInnerListener(innerListener);
	}
}
