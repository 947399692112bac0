/*
 * ScrollView that reports its scroll position and the phases of each touch to listeners: a single
 * callback set through setScrollViewCallbacks plus a list of added ones, with the single callback
 * always told first. dispatchTouchEvent marks the start and end of a gesture before the view
 * handles the touch, and onScrollChanged works out the direction from successive positions; that
 * direction is what the up/cancel callback receives. With no listener registered, nothing is
 * dispatched and onScrollChanged skips its state tracking.
 */
package cn.lornevan.geek.lib.view.observablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可监听滚动的ScrollView: 滚动位置、按下、抬起/取消都回调给ObservableScrollViewCallbacks
 */
public class ObservableScrollView extends ScrollView implements Scrollable {

	private List<ObservableScrollViewCallbacks> mCallbackCollection = new ArrayList<ObservableScrollViewCallbacks>();
	private ObservableScrollViewCallbacks mCallbacks;
	/**
	 * Last reported scrollY, compared with the new one to pick the direction.
	 */
	private int mPrevScrollY;
	/**
	 * Direction of the current gesture: reset to STOP on each down, then set by each scroll
	 * change; an unchanged position keeps the previous direction.
	 */
	private ScrollState mScrollState = ScrollState.STOP;
	/**
	 * True from a down event until the first scroll change after it, so listeners can tell which
	 * scroll comes first in a gesture.
	 */
	private boolean mFirstScroll;
	private boolean mDragging;
	private ViewGroup mTouchInterceptionViewGroup;

	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (hasNoCallbacks()) {
			return;
		}
		// Example: a previous value of 100 and a new value of 140 give UP, while a new value of 60
		// gives DOWN.
		if (mPrevScrollY < t) {
			mScrollState = ScrollState.UP;
		} else if (t < mPrevScrollY) {
			mScrollState = ScrollState.DOWN;
		}
		mPrevScrollY = t;
		dispatchOnScrollChanged(t, mFirstScroll, mDragging);
		if (mFirstScroll) {
			mFirstScroll = false;
		}
	}

	/**
	 * 在分发时判断按下与抬起, 子类拦截onTouchEvent时也能收到
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mFirstScroll = true;
			mDragging = true;
			mScrollState = ScrollState.STOP;
			if (!hasNoCallbacks()) {
				dispatchOnDownMotionEvent();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			if (!hasNoCallbacks()) {
				dispatchOnUpOrCancelMotionEvent(mScrollState);
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void scrollVerticallyTo(int y) {
		scrollTo(0, y);
	}

	@Override
	public int getCurrentScrollY() {
		return getScrollY();
	}

	@Override
	public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
		mCallbacks = listener;
	}

	@Override
	public void addScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
		// The contains check means adding the same listener twice still delivers each event to it
		// once; the single mCallbacks slot is separate, so a listener that is both set and added
		// gets every event twice.
		if (!mCallbackCollection.contains(listener)) {
			mCallbackCollection.add(listener);
		}
	}

	@Override
	public void removeScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
		mCallbackCollection.remove(listener);
	}

	@Override
	public void clearScrollViewCallbacks() {
		// Clears only the added list; the listener set through setScrollViewCallbacks stays.
		mCallbackCollection.clear();
	}

	@Override
	public void setTouchInterceptionViewGroup(ViewGroup viewGroup) {
		mTouchInterceptionViewGroup = viewGroup;
	}

	private void dispatchOnDownMotionEvent() {
		if (mCallbacks != null) {
			mCallbacks.onDownMotionEvent();
		}
		for (int i = 0; i < mCallbackCollection.size(); i++) {
			mCallbackCollection.get(i).onDownMotionEvent();
		}
	}

	private void dispatchOnScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		if (mCallbacks != null) {
			mCallbacks.onScrollChanged(scrollY, firstScroll, dragging);
		}
		for (int i = 0; i < mCallbackCollection.size(); i++) {
			mCallbackCollection.get(i).onScrollChanged(scrollY, firstScroll, dragging);
		}
	}

	private void dispatchOnUpOrCancelMotionEvent(ScrollState scrollState) {
		if (mCallbacks != null) {
			mCallbacks.onUpOrCancelMotionEvent(scrollState);
		}
		for (int i = 0; i < mCallbackCollection.size(); i++) {
			mCallbackCollection.get(i).onUpOrCancelMotionEvent(scrollState);
		}
	}

	private boolean hasNoCallbacks() {
		return mCallbacks == null && mCallbackCollection.isEmpty();
	}
}
