/*
 * Callbacks from swipe detection into the list widget: start and end events for each direction, a
 * reset, and queries for whether normal and full swipes are on in each direction.
 */
package app.content;

/**
 * What a sectioned list's swipe detection tells the widget: a row swipe's start and end in each
 * direction, and which swipes are on.
 */
interface SwipeCallback {
    void resetSwipeState();

    void onSwipeLeftStart();

    void onSwipeRightStart();

    void onSwipeLeftEnd();

    void onSwipeRightEnd();

    boolean isLeftFullSwipeEnabled();

    boolean isRightFullSwipeEnabled();

    boolean isLeftSwipeEnabled();

    boolean isRightSwipeEnabled();
}
