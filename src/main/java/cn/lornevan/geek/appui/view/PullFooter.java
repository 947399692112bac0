/*
 * Footer for the pull-refresh library's BaseFooterView that keeps no state: onStateChange does
 * nothing, and getSpanHeight always reports 0 whatever the footer's content or size.
 */
package cn.lornevan.geek.appui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ybao.pullrefreshview.layout.BaseFooterView;

public class PullFooter extends BaseFooterView {
    public PullFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PullFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullFooter(Context context) {
        super(context);
    }

    @Override
    protected void onStateChange(int state) {

    }

    @Override
    public int getSpanHeight() {
        return 0;
    }
}
