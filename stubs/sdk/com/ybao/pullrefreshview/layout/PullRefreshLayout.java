// Stand-in for the pull-to-refresh library's PullRefreshLayout: holds a BaseHeaderView, the content
// (a list) and a BaseFooterView, in any order. The header sits just above the content and the
// footer just below, both out of sight. A vertical drag that starts while the content is at its top
// (pull down) or at its bottom (pull up; an empty or hidden list is at both) moves the content by
// half the drag; released past the header's (footer's) span it starts a refresh (load) once, which
// keeps the header (footer) in sight until stopRefresh() (stopLoad()). No pull starts while either
// is running.
package com.ybao.pullrefreshview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class PullRefreshLayout extends ViewGroup {
    private final int touchSlop;
    private final int defaultSpan;
    private BaseHeaderView header;
    private BaseFooterView footer;
    /** How far the content is moved: > 0 down (header shows), < 0 up (footer shows). */
    private int offset;
    private float downY;
    /** The pull under way: 1 down, -1 up, 0 none. */
    private int direction;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultSpan = (int) (48 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()),
                MeasureSpec.EXACTLY);
        int innerHeight = MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()),
                MeasureSpec.EXACTLY);
        header = null;
        footer = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BaseHeaderView)
                header = (BaseHeaderView) child;
            else if (child instanceof BaseFooterView)
                footer = (BaseFooterView) child;
            if (child instanceof BaseHeaderView || child instanceof BaseFooterView)
                child.measure(innerWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            else
                child.measure(innerWidth, innerHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        int bottom = b - t - getPaddingBottom() + offset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (child == header)
                child.layout(left, top - h, left + w, top);
            else if (child == footer)
                child.layout(left, bottom, left + w, bottom + h);
            else
                child.layout(left, top, left + w, top + h);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                direction = 0;
                return false;
            case MotionEvent.ACTION_MOVE:
                return direction != 0 || startPull(ev.getY() - downY);
            default:
                return direction != 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                direction = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (direction == 0 && !startPull(ev.getY() - downY))
                    return true;
                int distance = (int) ((ev.getY() - downY) / 2);
                if (direction > 0) {
                    offset = Math.max(0, distance);
                    header.setState(offset >= span(header.getSpanHeight()) ? BaseHeaderView.RELEASE
                            : BaseHeaderView.PULLING);
                } else {
                    offset = Math.min(0, distance);
                    footer.setState(-offset >= span(footer.getSpanHeight()) ? BaseFooterView.RELEASE
                            : BaseFooterView.PULLING);
                }
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
                if (direction != 0)
                    release();
                direction = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (direction != 0)
                    onPullFinished();
                direction = 0;
                return true;
            default:
                return true;
        }
    }

    /** Starts following a pull when it has gone past the slop where it may start. */
    private boolean startPull(float dy) {
        if ((header != null && header.isRefreshing()) || (footer != null && footer.isLoading()))
            return false;
        if (dy > touchSlop && header != null && atTop())
            direction = 1;
        else if (dy < -touchSlop && footer != null && atBottom())
            direction = -1;
        else
            return false;
        downY += direction * touchSlop;
        return true;
    }

    private void release() {
        if (direction > 0 && offset >= span(header.getSpanHeight())) {
            offset = header.getMeasuredHeight();
            requestLayout();
            if (!header.start())
                onPullFinished();
        } else if (direction < 0 && -offset >= span(footer.getSpanHeight())) {
            offset = -footer.getMeasuredHeight();
            requestLayout();
            if (!footer.start())
                onPullFinished();
        } else {
            onPullFinished();
        }
    }

    /** Puts header and footer back out of sight (on release, or when a refresh or load ends). */
    void onPullFinished() {
        offset = 0;
        if (header != null && !header.isRefreshing())
            header.setState(BaseHeaderView.NONE);
        if (footer != null && !footer.isLoading())
            footer.setState(BaseFooterView.NONE);
        requestLayout();
    }

    private int span(int spanHeight) {
        return spanHeight > 0 ? spanHeight : defaultSpan;
    }

    /** The content the pull acts on: the first visible child that is neither header nor footer. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header && child != footer && child.getVisibility() == VISIBLE)
                return child;
        }
        return null;
    }

    private boolean atTop() {
        View content = content();
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            if (list.getCount() == 0 || list.getChildCount() == 0)
                return true;
            return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        return content == null || !content.canScrollVertically(-1);
    }

    private boolean atBottom() {
        View content = content();
        if (content instanceof AbsListView) {
            AbsListView list = (AbsListView) content;
            int count = list.getChildCount();
            if (list.getCount() == 0 || count == 0)
                return true;
            return list.getLastVisiblePosition() == list.getCount() - 1
                    && list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
        }
        return content == null || !content.canScrollVertically(1);
    }
}
