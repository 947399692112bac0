/*
 * ListView with a pull-to-refresh header and a load-more footer. onTouchEvent follows vertical
 * finger movement. While the top row is visible, downward moves stretch the header by the move
 * divided by OFFSET_RADIO. At the last row, upward moves add to mFooterPull. On release the header
 * collapses, and onRefresh fires if the header had been stretched past the header height. An
 * upward pull past the same threshold, or a tap on the footer, fires onLoadMore. Every touch event
 * is still passed to ListView, so normal scrolling keeps working.
 */
package cn.lornevan.geek.appui.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.util.ViewUtil;

/**
 * 下拉刷新/加载更多的ListView. XHeaderView总是列表的第0行(即使关闭了下拉刷新),
 * 所以数据下标 = position - 1. 下拉超过头部高度松手回调onRefresh; 点击底部或在底部上拉回调onLoadMore.
 */
public class XListView extends ListView {
    /**
     * The header height in dp is also the pull distance that triggers a refresh or a load.
     */
    private static final int HEADER_HEIGHT_DP = 60;
    /** 手指移动距离与头部拉伸距离之比 */
    private static final float OFFSET_RADIO = 1.8f;

    private XHeaderView mHeaderView;
    private View mFooterLayout;
    private TextView mFooterHintText;
    private IXListViewListener mListViewListener;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = false;
    /**
     * The threshold in px. At a density of 2, 60 dp becomes 120 px.
     */
    private int mHeaderHeight;
    private float mHeaderVisibleHeight;
    /**
     * -1 means there is no reference point; it is reset after each gesture ends.
     */
    private float mLastY = -1;
    /** 在底部累计的上拉距离 */
    private float mFooterPull;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mHeaderHeight = ViewUtil.dip2px(context, HEADER_HEIGHT_DP);
        // 头部和底部都不可选, 点击它们不会触发OnItemClickListener
        mHeaderView = new XHeaderView(context);
        // Passing false makes the header unselectable, so taps on it do not reach
        // OnItemClickListener.
        addHeaderView(mHeaderView, null, false);

        View footerView = LayoutInflater.from(context).inflate(R.layout.vw_footer, null);
        mFooterLayout = footerView.findViewById(R.id.footer_layout);
        mFooterHintText = (TextView) footerView.findViewById(R.id.footer_hint_text);
        mFooterLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
        // Applies the default, false, so the footer starts hidden.
        setPullLoadEnable(mEnablePullLoad);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        if (!enable) {
            // Turning refresh off also collapses any header that is partly shown.
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Every call resets the footer text.
        mFooterHintText.setText("查看更多");
        mFooterLayout.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    private void setHeaderHeight(float height) {
        // Negative heights are clamped to 0. READY is shown only when the header is strictly
        // taller than the threshold, which matches the release check below.
        mHeaderVisibleHeight = Math.max(0, height);
        mHeaderView.setVisibleHeight((int) mHeaderVisibleHeight);
        mHeaderView.setState(mHeaderVisibleHeight > mHeaderHeight ? XHeaderView.STATE_READY : XHeaderView.STATE_NORMAL);
    }

    private void startLoadMore() {
        // With loading off or no listener set, both the footer tap and the pull gesture do
        // nothing.
        if (mEnablePullLoad && mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If the first event seen is not DOWN, for example after a parent intercepted the touch,
        // its position becomes the reference.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                mFooterPull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // A header that is already partly shown keeps following the finger upward, so it
                // can be pushed back closed during the same drag.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (mHeaderVisibleHeight > 0 || deltaY > 0)) {
                    // A 90 px downward move grows the header by 50 px. To pass a 120 px threshold,
                    // the finger must travel more than 216 px.
                    setHeaderHeight(mHeaderVisibleHeight + deltaY / OFFSET_RADIO);
                    // Pinning the list to the first row keeps the header in view while it
                    // stretches.
                    setSelection(0);
                } else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
                    // Upward moves have a negative delta, so subtracting makes the total grow.
                    mFooterPull -= deltaY;
                }
                break;
            default:
                // Covers every action other than DOWN and MOVE, including UP and CANCEL.
                mLastY = -1;
                boolean up = ev.getAction() == MotionEvent.ACTION_UP;
                if (mHeaderVisibleHeight > 0) {
                    // Only UP can trigger a refresh; a cancelled gesture just collapses the
                    // header.
                    boolean refresh = up && mEnablePullRefresh && mHeaderVisibleHeight > mHeaderHeight;
                    setHeaderHeight(0);
                    if (refresh && mListViewListener != null) {
                        mListViewListener.onRefresh();
                    }
                }
                // This uses the same threshold as the header: at 120 px, the finger must travel
                // more than 216 px upward while the last row is visible.
                if (up && mFooterPull / OFFSET_RADIO > mHeaderHeight) {
                    startLoadMore();
                }
                mFooterPull = 0;
                break;
        }
        // Events are always forwarded, so ListView scrolling and item clicks still work during a
        // pull.
        return super.onTouchEvent(ev);
    }
}
