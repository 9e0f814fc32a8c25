/*
 * Declares what a scrolling container offers: flags for its behaviour, and child views added,
 * inserted or removed on the content view rather than on the scroll view. It also scrolls by
 * position, range, step or offset. Through StateHolder it reports its state changes to a listener
 * as well.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import engine.listeners.GestureCallback;
import engine.listeners.TouchCallback;

/**
 * A container whose content scrolls: getScrollView is the view to put on screen, getContentView
 * the one that holds the children.
 */
public interface ScrollableContainer extends StateHolder {
    void setEnabledFlag(boolean enabledFlag);

    void setFillFlag(boolean fillType);

    void setClippingFlag(boolean value);

    void setPagingFlag(boolean value);

    void setOrientation(int type);

    void setAnimatedFlag(boolean value);

    void setFocusableFlag(boolean isFocusable);

    void addChildView(View child);

    void removeChildView(View child);

    ViewGroup getContentView();

    ViewGroup getScrollView();

    void insertChildAt(View child, int index);

    void insertChildAt(View child, int index, ViewGroup.LayoutParams params);

    void insertChildWithParams(View child, ViewGroup.LayoutParams params);

    void setGestureListener(GestureCallback listener);

    void setTouchListener(TouchCallback listener);

    void scrollToPosition(int x, int y);

    void setDuration(long duration);

    void scrollRange(long start, long end, boolean animate);

    void scrollToBottom();

    void scrollToTop();

    void setScrollOffset(int offset);

    void setScrollStep(int step);
}
