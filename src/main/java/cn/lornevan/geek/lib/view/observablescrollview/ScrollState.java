package cn.lornevan.geek.lib.view.observablescrollview;

/**
 * ScrollState is an attribute which represents the state of a scrolling view.
 */
public enum ScrollState {
    /**
     * Passed to onUpOrCancelMotionEvent.
     */
    STOP, UP, DOWN
}
