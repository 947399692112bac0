// Stand-in for the pull-to-refresh library's BaseHeaderView: the header of a PullRefreshLayout (a
// text label built in code). A pull past it sets isRefreshing() and calls the OnRefreshListener;
// it stays shown until stopRefresh(). Concrete, so layouts can use it directly.
package com.ybao.pullrefreshview.layout;

import android.content.Context;
import android.util.AttributeSet;

public class BaseHeaderView extends PullEndView {

    public interface OnRefreshListener {
        void onRefresh(BaseHeaderView view);
    }

    private OnRefreshListener onRefreshListener;

    public BaseHeaderView(Context context) {
        this(context, null);
    }

    public BaseHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public boolean isRefreshing() {
        return isBusy();
    }

    public void stopRefresh() {
        stop();
    }

    @Override
    String text(int state) {
        return state == BUSY ? "正在刷新..." : state == RELEASE ? "松开刷新" : "下拉刷新";
    }

    @Override
    boolean hasListener() {
        return onRefreshListener != null;
    }

    @Override
    void fire() {
        onRefreshListener.onRefresh(this);
    }
}
