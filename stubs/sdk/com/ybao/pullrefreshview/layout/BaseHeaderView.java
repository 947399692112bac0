// Stand-in for the pull-to-refresh library's BaseHeaderView: the header of a PullRefreshLayout (a
// text label built in code). A pull past it sets isRefreshing() and calls the OnRefreshListener;
// it stays shown until stopRefresh(). Concrete, so layouts can use it directly.
package com.ybao.pullrefreshview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BaseHeaderView extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh(BaseHeaderView view);
    }

    /** Pull states handed to onStateChange. */
    public static final int NONE = 0, PULLING = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;

    private final TextView label;
    private OnRefreshListener onRefreshListener;
    private boolean refreshing;
    private int state = NONE;

    public BaseHeaderView(Context context) {
        this(context, null);
    }

    public BaseHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        label = new TextView(context);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        label.setPadding(0, pad, 0, pad);
        label.setText(text(NONE));
        addView(label, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void stopRefresh() {
        if (!refreshing)
            return;
        refreshing = false;
        setState(NONE);
        if (getParent() instanceof PullRefreshLayout)
            ((PullRefreshLayout) getParent()).onPullFinished();
    }

    /** The pull distance that starts a refresh. */
    public int getSpanHeight() {
        return getHeight();
    }

    protected void onStateChange(int state) {
        label.setText(text(state));
    }

    private static String text(int state) {
        return state == REFRESHING ? "正在刷新..." : state == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新";
    }

    void setState(int newState) {
        if (newState != state) {
            state = newState;
            onStateChange(newState);
        }
    }

    /** Starts a refresh: false when one is running or nobody listens. */
    boolean startRefresh() {
        if (refreshing || onRefreshListener == null)
            return false;
        refreshing = true;
        setState(REFRESHING);
        onRefreshListener.onRefresh(this);
        return true;
    }
}
