/*
 * Detects gestures made with several fingers. Touch events are fed to onTouchEvent, which tracks
 * the focal point (the average position of the pointers). It reports down, scroll, tap, double-tap
 * and fling callbacks to the WidgetGestureListener only when the pointer count equals
 * requiredPointerCount, which is two by default. A gesture starts when another pointer goes down
 * and ends when a pointer goes up. Delayed show-press, long-press and single-tap-confirm callbacks
 * are scheduled as messages on the inner GestureHandler, which reads the detector's current down
 * event and still-down flag when each message fires.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import engine.WidgetGestureListener;

/**
 * 
 * Gesture detector that only reports gestures made with the configured
 * number of pointers.
 * 
 */

public final class CustomGestureDetector extends GestureDetector {
	
	/**
	 * Pointer counts include the pointer going down or up, so with 2 the second finger landing or
	 * lifting gives a count of 2.
	 */
	private int requiredPointerCount;

	/**
	 * Message code for the long-press timer; the handler uses code 1 for show-press and code 3 for
	 * single-tap-confirm.
	 */
	private static final int LONGPRESS = 2;
	private final Handler mHandler;
	private final WidgetGestureListener listener;

	private GestureDetector.OnDoubleTapListener mDoubleTapListener;
	private int touchSlopSquare;
	private int doubleTapSlopSquare;
	private int scrollSlopSquare;
	/**
	 * Cleared on pointer up and cancel; the single-tap-confirm message fires its callback only
	 * while this is false.
	 */
	private boolean mStillDown;
	private boolean isDoubleTapping;
	/**
	 * Set by the long-press message; while set, moves are ignored and the next pointer up reports
	 * no tap or fling.
	 */
	private boolean longPressTriggered;
	private boolean longpressEnabled;
	private int minFlingVelocity;
	private int maxFlingVelocity;
	// True while a following pointer down may still complete a double tap
	private boolean tapPending;

	// True while the gesture has not moved beyond the touch slop
	private boolean maybeTap;

	private float lastFocusX;
	private float lastFocusY;
	private float downFocusX;
	private float downFocusY;

	/**
	 * Both are copies obtained from MotionEvent.obtain and recycled when replaced; the down copy
	 * is what later callbacks receive as the gesture start.
	 */
	private MotionEvent previousUpEvent;
	private MotionEvent mCurrentDownEvent;
	/**
	 * Determines speed during touch scrolling
	 */
	private VelocityTracker mVelocityTracker;
	private static final int LONG_PRESS_TIMEOUT = (ViewConfiguration
			.getLongPressTimeout());
	private static final int TAP_TIMEOUT = (ViewConfiguration.getTapTimeout());
	private static final int DOUBLE_TAP_TIMEOUT = (ViewConfiguration
			.getDoubleTapTimeout());

	private CustomGestureDetector(Context context, WidgetGestureListener listener,
			Handler handler) {
		super(null, listener, null);
		this.requiredPointerCount = 2;
		// A Handler created without a Looper binds to the constructing thread's looper, so the
		// detector must be built on a thread that has one, normally the UI thread.
		this.mHandler = new GestureHandler();
		if (listener instanceof GestureDetector.OnDoubleTapListener) {
			this.setOnDoubleTapListener((GestureDetector.OnDoubleTapListener) listener);
		}

		if (listener == null) {
			throw new NullPointerException(
					"OnGestureListener must not be null");
		}
		context = KonyMain.getAppContext();
		this.longpressEnabled = true;
		ViewConfiguration configuration = ViewConfiguration.get(context);
		int touchSlop = configuration.getScaledTouchSlop();
		int doubleTapSlop = configuration.getScaledDoubleTapSlop();
		this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		// Slops are compared squared so the distance tests need no square root; for example, a
		// slop of 16 px gives 256, and a move of 10 px right and 12 px down gives 100 + 144 = 244,
		// which is still a tap.
		this.touchSlopSquare = touchSlop * touchSlop;
		this.scrollSlopSquare = this.touchSlopSquare;
		this.doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
		this.listener = listener;
	}

	@Deprecated
	public CustomGestureDetector(WidgetGestureListener listener) {
		this(null, listener, null);
	}

	public final void setPointerCount(int count) {
		this.requiredPointerCount = count;
	}

	@Override
	public final boolean isLongpressEnabled() {
		return this.longpressEnabled;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		if (this.mVelocityTracker == null) {
			this.mVelocityTracker = VelocityTracker.obtain();
		}
		this.mVelocityTracker.addMovement(ev);

		final int actionMasked = action & MotionEvent.ACTION_MASK;

		final boolean pointerUp = actionMasked == MotionEvent.ACTION_POINTER_UP;
		// On a pointer up the lifting pointer is still in the event, so its index is skipped and
		// the divisor drops by one: with three fingers and one lifting, the other two are
		// averaged.
		final int skipIndex = pointerUp ? ev.getActionIndex() : -1;

		// Determine focal point
		float sumX = 0, sumY = 0;
		final int count = ev.getPointerCount();
		for (int i = 0; i < count; i++) {
			if (skipIndex == i)
				continue;
			sumX += ev.getX(i);
			sumY += ev.getY(i);
		}
		final int div = pointerUp ? count - 1 : count;
		final float focusX = sumX / div;
		final float focusY = sumY / div;

		boolean handled = false;

		switch (actionMasked) {
		case MotionEvent.ACTION_DOWN:
			this.lastFocusX = focusX;
			this.downFocusX = focusX;
			this.lastFocusY = focusY;
			this.downFocusY = focusY;
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			if (this.mDoubleTapListener != null) {
				// A pending code-3 message means the previous tap's confirmation has not fired
				// yet, which is the window in which this down can complete a double tap; removing
				// it stops the single-tap callback.
				boolean hadTapMessage = this.mHandler.hasMessages(3);
				if (hadTapMessage)
					this.mHandler.removeMessages(3);
				if ((this.mCurrentDownEvent != null)
						&& (this.previousUpEvent != null)
						&& hadTapMessage) {
					MotionEvent downEvent = this.mCurrentDownEvent;
					MotionEvent upEvent = this.previousUpEvent;

					// Check the double tap slop distance
					boolean succeded = false;
					if (tapPending) {
						final long deltaTime = ev.getEventTime() - upEvent
								.getEventTime();
						if (deltaTime <= DOUBLE_TAP_TIMEOUT) {
							final int deltaX = (int) downEvent.getX() - (int) ev
									.getX();
							final int deltaY = (int) downEvent.getY() - (int) ev
									.getY();
							// Compares the first pointer's position with the previous down; for
							// example, offsets of 30 and 40 px give 2500, which counts as a double
							// tap if the slop is over 50 px.
							succeded = (deltaX * deltaX + deltaY * deltaY < this.doubleTapSlopSquare);
						}
					}

					if (succeded && count == requiredPointerCount) {
						this.isDoubleTapping = true;
						// Give a callback with the first tap of the double-tap
						handled |= this.mDoubleTapListener
								.onDoubleTap(this.mCurrentDownEvent);
						// Give a callback with down event of the double-tap
						handled |= this.mDoubleTapListener
								.onDoubleTapEvent(ev);
					} else if (count == requiredPointerCount) {
						// Not a double tap, so this down counts as a first tap and its
						// confirmation is scheduled after the double-tap timeout.
						this.mHandler.sendEmptyMessageDelayed(3,
								DOUBLE_TAP_TIMEOUT);
					}
				} else if (count == requiredPointerCount) {
					this.mHandler.sendEmptyMessageDelayed(3,
							DOUBLE_TAP_TIMEOUT);
				}
			}
			this.lastFocusX = focusX;
			this.downFocusX = focusX;
			this.lastFocusY = focusY;
			this.downFocusY = focusY;
			if (this.mCurrentDownEvent != null) {
				this.mCurrentDownEvent.recycle();
			}
			this.mCurrentDownEvent = MotionEvent.obtain(ev);

			this.maybeTap = true;
			this.tapPending = true;
			this.mStillDown = true;
			this.longPressTriggered = false;

			// The long press is due at the down time plus the tap and long-press timeouts, in
			// uptime; removing the old message first keeps only one pending.
			if (this.longpressEnabled && count == requiredPointerCount) {
				this.mHandler.removeMessages(LONGPRESS);
				this.mHandler.sendEmptyMessageAtTime(LONGPRESS,
						this.mCurrentDownEvent.getDownTime() + TAP_TIMEOUT
								+ LONG_PRESS_TIMEOUT);
			}
			// Show-press fires after the tap timeout unless a scroll, pointer up or cancel removes
			// message 1 first.
			this.mHandler.sendEmptyMessageAtTime(1,
					this.mCurrentDownEvent.getDownTime() + TAP_TIMEOUT);
			handled |= this.listener.onDown(ev);
			break;

		case MotionEvent.ACTION_MOVE:
			if (this.longPressTriggered) {
				break;
			}
			final float scrollX = this.lastFocusX - focusX;
			final float scrollY = this.lastFocusY - focusY;
			if (this.isDoubleTapping) {
				// Give the move events of the double-tap
				handled |= this.mDoubleTapListener.onDoubleTapEvent(ev);
			} else if (this.maybeTap) {
				// Check if we have moved far enough that it looks more like a
				// scroll
				int deltaX = (int) (focusX - this.downFocusX);
				int deltaY = (int) (focusY - this.downFocusY);
				int distance = (deltaX * deltaX) + (deltaY * deltaY);
				// Leaving the slop with the required count turns the gesture into a scroll: the
				// first onScroll is sent, tap state ends and all three pending messages are
				// removed.
				if (distance > this.touchSlopSquare && count == requiredPointerCount) {
					handled = this.listener.onScroll(
							this.mCurrentDownEvent, ev, scrollX, scrollY);
					this.lastFocusX = focusX;
					this.lastFocusY = focusY;
					this.maybeTap = false;
					this.mHandler.removeMessages(3);
					this.mHandler.removeMessages(1);
					this.mHandler.removeMessages(LONGPRESS);
				}
				// Don't use this if we moved. Otherwise small movements can
				// cause this to not fire when it should.
				if (distance > this.scrollSlopSquare) {
					// Past the scroll slop the gesture can no longer complete a double tap, even
					// with a different pointer count.
					this.tapPending = false;
				}
			} else if ((Math.abs(scrollX) >= 1 || Math.abs(scrollY) >= 1)
					&& count == requiredPointerCount) {
				// Once past the slop, any focus change of at least one pixel on either axis
				// reports a scroll and moves the reference point.
				handled = this.listener.onScroll(this.mCurrentDownEvent,
						ev, scrollX, scrollY);
				this.lastFocusX = focusX;
				this.lastFocusY = focusY;
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:

			this.mStillDown = false;
			MotionEvent currentUpEvent = MotionEvent.obtain(ev);
			if (this.isDoubleTapping) {
				if (count == requiredPointerCount) {
					handled |= this.mDoubleTapListener.onDoubleTapEvent(ev);
				}
			} else if (this.longPressTriggered) {
				// A long press already fired, so this up reports nothing and only clears the flag.
				this.mHandler.removeMessages(3);
				this.longPressTriggered = false;
			} else if (this.maybeTap) {
				if (count == requiredPointerCount) {
					handled = this.listener.onSingleTapUp(ev);
				}
			} else {
				// Report a fling when the velocity is high enough
				final VelocityTracker velocityTracker = this.mVelocityTracker;
				final int pointerId = ev.getPointerId(0);
				// Velocity is measured for the pointer at index 0, in pixels per second (1000 ms
				// units), and clamped to the maximum; a fling needs either axis above the minimum,
				// for example 0 and -900 px/s against a minimum of 50.
				velocityTracker.computeCurrentVelocity(1000,
						maxFlingVelocity);
				final float velocityY = velocityTracker
						.getYVelocity(pointerId);
				final float velocityX = velocityTracker
						.getXVelocity(pointerId);

	            if ((Math.abs(velocityY) > this.minFlingVelocity) || (Math.abs(velocityX) > this.minFlingVelocity)) {
					if (count == requiredPointerCount) {
						handled = this.listener.onFling(
								this.mCurrentDownEvent, ev, velocityX,
								velocityY);
						KonyApplication.getLogger().log(0,
								"KonyGestureDetector",
								"The number of fingers are " + ev.getPointerCount());
					}
				}
			}
			if (this.previousUpEvent != null) {
				this.previousUpEvent.recycle();
			}
			// Hold the event we obtained above - listeners may have changed the
			// original.
			this.previousUpEvent = currentUpEvent;
			// Releasing the tracker here means the next event obtains a fresh one, so each
			// gesture's velocity starts empty.
			if (this.mVelocityTracker != null) {
				// This may have been cleared when we called out to the
				// application above.
				this.mVelocityTracker.recycle();
				this.mVelocityTracker = null;
			}
			this.isDoubleTapping = false;
			// The single-tap-confirm message is left pending, so it can still fire after this up.
			this.mHandler.removeMessages(1);
			this.mHandler.removeMessages(LONGPRESS);
			break;

		case MotionEvent.ACTION_CANCEL:
			// Cancel drops all three timers and all tap state, so no delayed callback fires for
			// the aborted gesture.
			this.mHandler.removeMessages(1);
			this.mHandler.removeMessages(LONGPRESS);
			this.mHandler.removeMessages(3);
			this.mVelocityTracker.recycle();
			this.mVelocityTracker = null;
			this.isDoubleTapping = false;
			this.mStillDown = false;
			this.maybeTap = false;
			this.tapPending = false;
			if (this.longPressTriggered) {
				this.longPressTriggered = false;
			}
			break;
		}

		return handled;
	}

	@Override
	public final void setIsLongpressEnabled(boolean enabled) {
		// Checked only when a pointer goes down, so a long press that is already scheduled still
		// fires.
		this.longpressEnabled = enabled;
	}

	@Override
	public final void setOnDoubleTapListener(
			OnDoubleTapListener onDoubleTapListener) {
		this.mDoubleTapListener = onDoubleTapListener;
	}

	/**
	 * Runs the delayed callbacks on the handler's thread, reading the detector's current down
	 * event at the moment each message fires.
	 */
	final class GestureHandler extends Handler {
		private CustomGestureDetector owner;

		GestureHandler() {
			this.owner = CustomGestureDetector.this;
		}

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				this.owner.listener.onShowPress(this.owner.mCurrentDownEvent);
				break;

			case LONGPRESS:
				this.owner.mHandler.removeMessages(3);
				this.owner.longPressTriggered = true;
				this.owner.listener.onLongPress(this.owner.mCurrentDownEvent);
				break;

			case 3:
				// Confirms a single tap only if no second tap removed this message and no finger
				// is still down.
				if ((this.owner.mDoubleTapListener != null)
						&& !this.owner.mStillDown) {
					this.owner.mDoubleTapListener
							.onSingleTapConfirmed(this.owner.mCurrentDownEvent);
				}
				break;

			default:
				// Any other message code is not scheduled by this detector and is thrown.
				throw new RuntimeException("Unknown message " + msg);
			}
		}
	}
}
