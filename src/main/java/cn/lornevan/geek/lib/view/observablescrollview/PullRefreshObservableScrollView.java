/*
 * Turns edge drags of a scroll view into rubber-band pulls. Its first child must be a FrameLayout
 * whose first two children become mFirstView and mSecondView. Dragging down at the top translates
 * mSecondView down and stretches the content's bottom, and dragging up at the bottom translates
 * the whole content up. Both moves run at a third of the finger distance and are reported to the
 * OnPullListener. On release, resetAnimation springs them back to 0, and mRect stays non-empty
 * from the start of a pull until that rebound ends.
 */
package cn.lornevan.geek.lib.view.observablescrollview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * 拉动刷新的scrollview , 与自定义的Header结合在一起
 * 
 */
public class PullRefreshObservableScrollView extends ObservableScrollView {

	private static final float OFFSET_RADIO = 3.0f;// 用于与拉动变量相除
	/**
	 * Finger y of the previous counted move, so each MOVE adds only the step since then.
	 */
	private int mLastY;
	private int mTouchSlop;
	/**
	 * A value of (0,0) marks that no gesture is tracked, and while it holds, MOVE and UP pass
	 * straight to super.
	 */
	private Point mDownPoint = new Point();
	private Point mMovePoint = new Point();
	/**
	 * Content bounds captured when a pull starts; only the rebound reaching 0 empties it again.
	 */
	private Rect mRect = new Rect();
	private View mSecondView;
	private View mFirstView;
	private FrameLayout mContentLayout;
	private OnPullListener mOnPullListener;
	/**
	 * Content bottom before any stretching, restored when the pull-down rebound ends.
	 */
	private int mBottom;
	/**
	 * Computed as mLastY minus the new y, so it is positive when the finger moves up.
	 */
	private int mDeltaY;


	public PullRefreshObservableScrollView(Context context) {
		super(context);
	}

	public PullRefreshObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullRefreshObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public void setTopVisiableHeight(int topMarginHeight) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mSecondView.getLayoutParams();
		params.topMargin = topMarginHeight;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (!isInEditMode()) {
			// The first child is cast to FrameLayout, so any other type throws; with fewer than
			// two grandchildren the view fields stay null and touches skip pull handling.
			if (getChildCount() >= 1) {
				mContentLayout = (FrameLayout) getChildAt(0);
				if (mContentLayout.getChildCount() >= 2) {
					mFirstView = mContentLayout.getChildAt(0);
					mSecondView = mContentLayout.getChildAt(1);
					mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				}
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mContentLayout == null || mFirstView == null || mSecondView == null) {
			return super.dispatchTouchEvent(ev);
		}
		// Extra-pointer actions exceed ACTION_CANCEL because their value also carries the pointer
		// index. Clearing the down point lets the rest of the gesture pass through untracked.
		if (ev.getAction() > MotionEvent.ACTION_CANCEL) {
			mDownPoint.set(0, 0);
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownPoint.set((int) ev.getX(), (int) ev.getY());
			mLastY = mDownPoint.y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 如果未检测到操作，直接分发给子View
			if (mDownPoint.x == 0 && mDownPoint.y == 0) {
				return super.dispatchTouchEvent(ev);
			}
			// 有拉动时松手，执行回弹动画
			if (!mRect.isEmpty()) {
				// Only a gesture that actually moved a view rebounds; a plain tap leaves mRect
				// empty.
				resetAnimation();
			}
			mLastY = 0;
			mDeltaY = 0;
			mDownPoint.set(0, 0);
			break;
		case MotionEvent.ACTION_MOVE:
			// 如果未检测到操作，直接分发给子View
			if (mDownPoint.x == 0 && mDownPoint.y == 0) {
				return super.dispatchTouchEvent(ev);
			}
			mMovePoint.set((int) ev.getX(), (int) ev.getY());
			float distX = Math.abs(mMovePoint.x - mDownPoint.x);
			float distY = Math.abs(mMovePoint.y - mDownPoint.y);
			// 水平方向移动，直接分发给子View
			if (distX > mTouchSlop && distX > distY) {
				// Stops parents from taking over a sideways drag so the child can handle it.
				requestDisallowInterceptTouchEvent(true);
				return super.dispatchTouchEvent(ev);
			}
			// 没有明显的垂直与水平移动，直接分发给子View
			if (distY <= mTouchSlop) {
				// Vertical moves within the slop are not counted, so mLastY still holds the down y
				// and the first counted step includes the whole slop distance.
				return super.dispatchTouchEvent(ev);
			}
			// 垂直方向移动
			// 上/下拉
			mDeltaY = mLastY - mMovePoint.y;
			// Example: down at y 100 with slop 8, the first counted move to 110 gives mDeltaY -10,
			// which divided by 3 and truncated gives -3, so the second view's translation grows by
			// 3.
			mLastY = mMovePoint.y;
			/**
			 * 手指向下滑动，且ScrollView已滚动到顶部、内容布局没有上拉位移时，
			 * 改变secondView的位移，并拉伸内容布局的底部
			 */
			if (mMovePoint.y - mDownPoint.y >= 0 && getScrollY() <= 0
					&& ViewHelper.getTranslationY(mContentLayout) == 0) {
				// Bounds are captured once per pull, before any stretching, so the rebound
				// measures from the original size.
				if (mRect.isEmpty()) {
					mBottom = mContentLayout.getBottom();
					mRect.set(mContentLayout.getLeft(), mContentLayout.getTop(), mContentLayout.getRight(),
							mContentLayout.getBottom());
				}
				// 这里对位移进行了一定的限制，拖动的位移量小于滑动的位移量
				int deltaY = (int) (mDeltaY / OFFSET_RADIO);
				/**
				 * 改变secondView的位移
				 */
				ViewHelper.setTranslationY(mSecondView, ViewHelper.getTranslationY(mSecondView) - deltaY);
				// The content's top stays fixed while its bottom extends by the second view's
				// downward translation.
				if (ViewHelper.getTranslationY(mSecondView) > 0) {
					mContentLayout.layout(mRect.left, mRect.top, mRect.right,
							(int) (mRect.bottom + ViewHelper.getTranslationY(mSecondView)));
				}
				if (mOnPullListener != null)
					mOnPullListener.onPullScroll(mFirstView, ViewHelper.getTranslationY(mSecondView), true,
							false);
				break;
			}
			/**
			 * 手指向上滑动，且ScrollView已滚动到底部、secondView没有下拉位移时，
			 * 改变整个内容布局的位移
			 */
			if (mMovePoint.y - mDownPoint.y <= 0 && getScrollY() >= mContentLayout.getMeasuredHeight() - getHeight()
					&& ViewHelper.getTranslationY(mSecondView) == 0) {
				// Reached when the content is scrolled as far as its measured height allows. Here
				// the translation goes negative and moves the whole content up.
				if (mRect.isEmpty()) {
					mBottom = mContentLayout.getBottom();
					mRect.set(mContentLayout.getLeft(), mContentLayout.getTop(), mContentLayout.getRight(),
							mContentLayout.getBottom());
				}
				// 拖动位移也有一定限制
				int deltaY = (int) (mDeltaY / OFFSET_RADIO);
				/**
				 * 改变本身自己View的位移
				 */
				ViewHelper.setTranslationY(mContentLayout, ViewHelper.getTranslationY(mContentLayout) - deltaY);
				if (mOnPullListener != null)
					mOnPullListener.onPullScroll(mFirstView, ViewHelper.getTranslationY(mContentLayout), false,
							true);
				break;
			}
		// A vertical move that fits neither edge case lands here and scrolls normally through
		// super.
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While a pull or its rebound is active, events are consumed so the ScrollView does not
		// scroll itself.
		return mRect.isEmpty() ? super.onTouchEvent(ev) : true;
	}

	private void resetAnimation() {
		// Only a pull-up changes the content's translation, so a non-zero value selects the
		// content as the view to animate back.
		final boolean isTouchUp = ViewHelper.getTranslationY(mContentLayout) != 0;
		final View targetView = isTouchUp ? mContentLayout : mSecondView;
		ObjectAnimator animator = ObjectAnimator.ofFloat(targetView, "translationY",
				ViewHelper.getTranslationY(targetView), 0);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			@SuppressLint("NewApi")
			public void onAnimationUpdate(ValueAnimator animation) {
				// Pull-down frames keep the content bottom at mBottom plus the current value. The
				// last frame delivers exactly 0, which restores mBottom and clears mRect.
				float value = (Float) animation.getAnimatedValue();
				if (!isTouchUp) {
					if (value > 0) {
						mContentLayout.layout(mContentLayout.getLeft(), mContentLayout.getTop(),
								mContentLayout.getRight(), mBottom + (int) value);
					} else if (value == 0) {
						mContentLayout.layout(mContentLayout.getLeft(), mContentLayout.getTop(),
								mContentLayout.getRight(), mBottom);
						mRect.setEmpty();
					}
					if (mOnPullListener != null) {
						mOnPullListener.onPullScroll(mFirstView, value, true, false);
					}
				} else {
					if (value == 0) {
						mRect.setEmpty();
					}
					if (mOnPullListener != null) {
						// The pull-up rebound reports both direction flags as false.
						mOnPullListener.onPullScroll(mFirstView, value, false, false);
					}
				}
			}
		});
		animator.setDuration(400);
		animator.setInterpolator(new DecelerateInterpolator());
		animator.start();
	}

	public void setOnPullListener(OnPullListener onPullListener) {
		this.mOnPullListener = onPullListener;
	}

	/**
	 * firstView is always the first child. translationY is the pulled view's translation, and the
	 * flags give the pull direction.
	 */
	public interface OnPullListener {
		public void onPullScroll(View firstView, float translationY, boolean isPullDown, boolean isPullUp);
	}
}
