package cn.lornevan.geek.lib.view.observablescrollview;

/**
 * Gets scroll position and touch-boundary events from a Scrollable; the up/cancel call reports a
 * ScrollState.
 */
public interface ObservableScrollViewCallbacks {
    /**
     * Called when the scrollable view's scroll position is changed.
     *
     * @param scrollY        Scrolled Y position.
     * @param firstScroll    True when this is called for the first time in dragging.
     * @param dragging       True when this is called in dragging, or in scrolling after dragging.
     */
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    /**
     * Called when a down motion event occurs.
     */
    public void onDownMotionEvent();

    /**
     * Called when an up or cancel motion event occurs.
     *
     * @param scrollState Scroll state at that moment.
     */
    public void onUpOrCancelMotionEvent(ScrollState scrollState);
}
