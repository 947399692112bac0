// Stand-in for the pull-to-refresh library's BaseFooterView: the footer of a PullRefreshLayout (a
// text label built in code). A pull up past it sets isLoading() and calls the OnLoadListener; it
// stays shown until stopLoad(). Subclasses may override onStateChange and getSpanHeight.
package com.ybao.pullrefreshview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BaseFooterView extends FrameLayout {

    public interface OnLoadListener {
        void onLoad(BaseFooterView loader);
    }

    /** Pull states handed to onStateChange. */
    public static final int NONE = 0, PULLING = 1, RELEASE_TO_LOAD = 2, LOADING = 3;

    private final TextView label;
    private OnLoadListener onLoadListener;
    private boolean loading;
    private int state = NONE;

    public BaseFooterView(Context context) {
        this(context, null);
    }

    public BaseFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        label = new TextView(context);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        label.setPadding(0, pad, 0, pad);
        label.setText(text(NONE));
        addView(label, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void stopLoad() {
        if (!loading)
            return;
        loading = false;
        setState(NONE);
        if (getParent() instanceof PullRefreshLayout)
            ((PullRefreshLayout) getParent()).onPullFinished();
    }

    /** The pull distance that starts a load; 0 leaves it to the layout's default. */
    public int getSpanHeight() {
        return getHeight();
    }

    protected void onStateChange(int state) {
        label.setText(text(state));
    }

    private static String text(int state) {
        return state == LOADING ? "正在加载..." : state == RELEASE_TO_LOAD ? "松开加载更多" : "上拉加载更多";
    }

    void setState(int newState) {
        if (newState != state) {
            state = newState;
            onStateChange(newState);
        }
    }

    /** Starts a load: false when one is running or nobody listens. */
    boolean startLoad() {
        if (loading || onLoadListener == null)
            return false;
        loading = true;
        setState(LOADING);
        onLoadListener.onLoad(this);
        return true;
    }
}
