/*
 * Registers itself as the view's touch listener and passes every touch event to each detector, in
 * the order the listeners were added. Each wrapper pairs a finger count with a listener bound to
 * this source by forSource.
 */
package com.solvavo.api.ui;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import engine.WidgetGestureListener;

/**
 * A view whose touches are watched for gestures: each listener added gets a detector
 * (GestureDetectorWrapper) for gestures made with its number of fingers, and hears them as made
 * on this source. Make it, and add listeners, on the main thread.
 */
public final class GestureSource implements View.OnTouchListener {
    private final List<GestureDetectorWrapper> detectors = new ArrayList<>();

    public GestureSource(View view) {
        view.setOnTouchListener(this);
    }

    /** The listener hears the gestures made with that many fingers (1 or more). */
    public void addGestureListener(int fingers, WidgetGestureListener listener) {
        // The list is not synchronized, which is why adding must happen on the main thread.
        detectors.add(new GestureDetectorWrapper(fingers, listener.forSource(this)));
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        for (GestureDetectorWrapper wrapper : detectors) {
            wrapper.detector.onTouchEvent(event);
        }
        // Returning true consumes every touch, so the view keeps getting the moves of a gesture.
        // Its own click handling never sees these events.
        return true;
    }
}
