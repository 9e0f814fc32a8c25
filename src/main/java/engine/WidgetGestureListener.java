/*
 * A GestureDetector callback that turns taps, double taps, long presses and flings into named
 * reports. A template instance holds the inner listener, and forSource makes per-source copies
 * that carry that listener and their own source.
 */
package engine;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.solvavo.api.ui.GestureSource;

/**
 * Turns what a gesture detector recognizes on a source into reports to the inner listener: the
 * gesture ("tap", "doubletap", "longpress" or "swipe") and the number of fingers it was made with.
 */
public class WidgetGestureListener extends GestureDetector.SimpleOnGestureListener {
    /** Hears the gestures. */
    public interface InnerListener {
        void onGesture(GestureSource source, String gesture, int fingers);
    }

    private GestureSource source;
    private InnerListener innerListener;

    public WidgetGestureListener(InnerListener innerListener) {
        this.innerListener = innerListener;
    }

    /** A listener that reports the gestures made on the source to this one's inner listener. */
    public WidgetGestureListener forSource(GestureSource source) {
        // The copy takes the inner listener as it is now; a later setInnerListener on this
        // instance does not reach it.
        WidgetGestureListener listener = new WidgetGestureListener(innerListener);
        listener.source = source;
        return listener;
    }

    public void setInnerListener(InnerListener innerListener) {
        this.innerListener = innerListener;
    }

    private boolean report(String gesture, MotionEvent event) {
        if (innerListener != null) {
            innerListener.onGesture(source, gesture, event.getPointerCount());
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // True marks the down as handled; when the detector's result is returned from
        // onTouchEvent, false here would stop the rest of the gesture from arriving.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // The detector calls this on the up of each tap, so the first tap of a double tap is also
        // reported as "tap".
        return report("tap", event);
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return report("doubletap", event);
    }

    @Override
    public void onLongPress(MotionEvent event) {
        report("longpress", event);
    }

    @Override
    public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
        // The fingers are counted on the fling's up event.
        return report("swipe", up);
    }
}
