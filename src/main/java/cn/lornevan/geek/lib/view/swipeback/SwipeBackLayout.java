/*
 * FrameLayout that lets the user drag its first child away from one chosen edge and closes the
 * hosting Activity when the child is released far enough. onInterceptTouchEvent watches touches
 * that start in the edge strip and takes one over once its movement away from the edge beats both
 * the touch slop and the sideways movement. onTouchEvent then moves the child by translation and,
 * on release, either finishes the Activity or snaps the child back.
 */
package cn.lornevan.geek.lib.view.swipeback;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import cn.lornevan.geek.util.ViewUtil;

/**
 * 滑动返回布局: 从设定的边缘拖动内容, 超过三分之一宽(高)松手即关闭所在的Activity; NONE为不可拖动
 */
public class SwipeBackLayout extends FrameLayout {

	public enum DragEdge {
		LEFT, TOP, RIGHT, BOTTOM, NONE
	}

	/** 可开始拖动的边缘宽度 */
	private static final int EDGE_SIZE_DP = 24;

	private DragEdge mDragEdge = DragEdge.LEFT;
	private final int mTouchSlop;
	private final int mEdgeSize;
	private float mDownX, mDownY;
	private boolean mFromEdge;
	private boolean mDragging;

	public SwipeBackLayout(Context context) {
		this(context, null);
	}

	public SwipeBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mEdgeSize = ViewUtil.dip2px(context, EDGE_SIZE_DP);
	}

	public void setDragEdge(DragEdge dragEdge) {
		mDragEdge = dragEdge;
	}

	private View getContentView() {
		return getChildCount() > 0 ? getChildAt(0) : null;
	}

	private boolean isAtEdge(float x, float y) {
		switch (mDragEdge) {
		case LEFT:
			return x <= mEdgeSize;
		case RIGHT:
			// Example: with a width of 1080 px and a 72 px strip, a down at x of 1008 or more
			// counts for RIGHT.
			return x >= getWidth() - mEdgeSize;
		case TOP:
			return y <= mEdgeSize;
		case BOTTOM:
			return y >= getHeight() - mEdgeSize;
		default:
			return false;
		}
	}

	/**
	 * 拖动距离, 只取朝离开边缘方向的分量
	 */
	private float dragDistance(float x, float y) {
		switch (mDragEdge) {
		case LEFT:
			return x - mDownX;
		case RIGHT:
			return mDownX - x;
		case TOP:
			return y - mDownY;
		case BOTTOM:
			return mDownY - y;
		default:
			return 0;
		}
	}

	private boolean isHorizontal() {
		return mDragEdge == DragEdge.LEFT || mDragEdge == DragEdge.RIGHT;
	}

	private void moveContent(float distance) {
		View content = getContentView();
		if (content == null) {
			return;
		}
		// A negative distance, where the finger has moved back past its start, clamps to 0, so the
		// content never moves toward the edge it was pulled from.
		float d = Math.max(0, distance);
		content.setTranslationX(mDragEdge == DragEdge.LEFT ? d : mDragEdge == DragEdge.RIGHT ? -d : 0);
		content.setTranslationY(mDragEdge == DragEdge.TOP ? d : mDragEdge == DragEdge.BOTTOM ? -d : 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mDragEdge == DragEdge.NONE) {
			return super.onInterceptTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mFromEdge = isAtEdge(mDownX, mDownY);
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mFromEdge) {
				float along = dragDistance(ev.getX(), ev.getY());
				float across = isHorizontal() ? Math.abs(ev.getY() - mDownY) : Math.abs(ev.getX() - mDownX);
				// Requiring along to exceed across keeps a mostly vertical swipe from starting a
				// LEFT drag: moving 30 px right but 50 px down does not start one.
				if (along > mTouchSlop && along > across) {
					mDragging = true;
				}
			}
			break;
		default:
			// Up, cancel and any other action end the edge gesture here; mDragging is cleared by
			// onTouchEvent or by the next down.
			mFromEdge = false;
			break;
		}
		return mDragging || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragEdge == DragEdge.NONE) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 没有子View消费时从这里开始
			mDownX = ev.getX();
			mDownY = ev.getY();
			mFromEdge = isAtEdge(mDownX, mDownY);
			return mFromEdge;
		case MotionEvent.ACTION_MOVE:
			if (mFromEdge) {
				// Once dragging starts it stays on, and here only the slop is checked, not the
				// sideways movement.
				mDragging = mDragging || dragDistance(ev.getX(), ev.getY()) > mTouchSlop;
				if (mDragging) {
					moveContent(dragDistance(ev.getX(), ev.getY()));
				}
			}
			return mFromEdge;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean handled = mDragging;
			if (mDragging) {
				float size = isHorizontal() ? getWidth() : getHeight();
				// Only a real UP can finish, and only past a third of the size: for a LEFT drag
				// across 1080 px, the finger must end more than 360 px right of the down point. A
				// CANCEL, or a context that is not an Activity, snaps the content back.
				boolean finish = ev.getActionMasked() == MotionEvent.ACTION_UP
						&& dragDistance(ev.getX(), ev.getY()) > size / 3;
				if (finish && getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				} else {
					moveContent(0);
				}
			}
			mDragging = false;
			mFromEdge = false;
			return handled;
		default:
			return super.onTouchEvent(ev);
		}
	}
}
