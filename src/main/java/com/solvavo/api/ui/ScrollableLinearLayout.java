/*
 * Scrolling content layout. The constructor creates a ScrollContainer and adds this LinearLayout
 * as its child. Children go into this layout, and scroll requests are posted to the scroll
 * container as runnables. Callers place getScrollView in the view tree, not this layout, because
 * this layout already has the scroll container as its parent. Most flag and listener setters do
 * nothing.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import engine.listeners.GestureCallback;
import engine.listeners.TouchCallback;

/**
 * A Linear layout wrapper for supporting scrollableContainer 
 * 
 */
public final class ScrollableLinearLayout extends LinearLayout
		implements ScrollableContainer{

	/**
	 * Scroll view that hosts this layout.
	 */
	ScrollContainer scrollView;

	/**
	 * Creates the scroll view and places this layout inside it.
	 */
	public ScrollableLinearLayout(Context context) {
		super(context);
		scrollView = new ScrollContainer(context);

		scrollView.setFillViewport(true);
		scrollView.setScrollContainer(true);
		scrollView.setHorizontalScrollBarEnabled(false);
		scrollView.setVerticalScrollBarEnabled(true);
		scrollView.setSmoothScrollingEnabled(true);

		// This layout becomes the scroll container's child, so it cannot also be added to another
		// parent.
		scrollView.addView(this);
	}

	@Override
	public void setEnabledFlag(boolean enabledFlag) {
	}

	@Override
	public void setFillFlag(boolean fillType) {
	}

	@Override
	public void setClippingFlag(boolean value) {
	}

	@Override
	public void setPagingFlag(boolean value) {
	}

	@Override/**
	 * set orientation to the container layout.
	 */
	public void setOrientation(int type){
		// Delegates to LinearLayout; children stack along this orientation.
		super.setOrientation(type);
	}

	@Override
	public void setAnimatedFlag(boolean value) {
	}

	@Override
	public void setFocusableFlag(boolean isFocusable) {
	}

	@Override
	/**
	 * Add child view.
	 */
	public void addChildView(View child) {
		this.addView(child);
	}

	@Override
	/**
	 * Remove child view.
	 */
	public void removeChildView(View child) {
		this.removeView(child);
	}

	@Override
	/**
	 * Get the current content Viewgroup.
	 */
	public ViewGroup getContentView() {
		return this;
	}

	@Override
	/**
	 * Get the current scrollableview..
	 */
	public ViewGroup getScrollView() {
		return scrollView;
	}

	@Override
	public void insertChildAt(View child, int index) {
		this.addView(child, index);
	}

	@Override
	public void insertChildAt(View child, int index, ViewGroup.LayoutParams params) {
		this.addView(child, index, params);

	}

	@Override
	public void insertChildWithParams(View child, ViewGroup.LayoutParams params) {
		this.addView(child, params);
	}

	@Override
	public void setGestureListener(GestureCallback listener) {
	}

	@Override
	public void setTouchListener(TouchCallback listener) {
	}

	@Override
	public void scrollToPosition(int x, int y) {
		if (scrollView != null) {
			// Posting runs the scroll later from the scroll container's message queue rather than
			// immediately; the runnable skips the scroll when no activity context is set.
			scrollView.post(new ScrollToPositionRunnable(this, x, y));
		}
	}

	@Override
	public void setDuration(long duration) {
	}

	@Override
	public void scrollRange(long start, long end, boolean animate) {
	}

	@Override
	public void scrollToBottom() {
		if (scrollView != null) {
			// The target y is this layout's measured height, read when the runnable runs rather
			// than at the time of this call.
			scrollView.post(new ScrollToBottomRunnable(this));
		}
	}

	@Override
	public void scrollToTop() {
		scrollView.post(new ScrollToTopRunnable(this));
	}

	@Override
	public void setScrollOffset(int offset) {
	}

	@Override
	public void setScrollStep(int step) {
	}

	@Override
	public void setStateListener(StateListener listener) {
	}
}
