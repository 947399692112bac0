// Stand-in for the pull-to-refresh library's BaseFooterView: the footer of a PullRefreshLayout (a
// text label built in code). A pull up past it sets isLoading() and calls the OnLoadListener; it
// stays shown until stopLoad(). Subclasses may override onStateChange and getSpanHeight.
package com.ybao.pullrefreshview.layout;

import android.content.Context;
import android.util.AttributeSet;

public class BaseFooterView extends PullEndView {

    public interface OnLoadListener {
        void onLoad(BaseFooterView loader);
    }

    private OnLoadListener onLoadListener;

    public BaseFooterView(Context context) {
        this(context, null);
    }

    public BaseFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    public boolean isLoading() {
        return isBusy();
    }

    public void stopLoad() {
        stop();
    }

    @Override
    String text(int state) {
        return state == BUSY ? "正在加载..." : state == RELEASE ? "松开加载更多" : "上拉加载更多";
    }

    @Override
    boolean hasListener() {
        return onLoadListener != null;
    }

    @Override
    void fire() {
        onLoadListener.onLoad(this);
    }
}
