// Part of the stand-in for the pull-to-refresh library: what its header and footer share, a text
// label, the pull state and the busy flag (refreshing or loading) that lasts until stopped.
package com.ybao.pullrefreshview.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

abstract class PullEndView extends FrameLayout {

    /** Pull states handed to onStateChange. */
    public static final int NONE = 0, PULLING = 1, RELEASE = 2, BUSY = 3;

    private final TextView label;
    private boolean busy;
    private int state = NONE;

    PullEndView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        label = new TextView(context);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        label.setPadding(0, pad, 0, pad);
        label.setText(text(NONE));
        addView(label, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    /** The label's text for a state. */
    abstract String text(int state);

    abstract boolean hasListener();

    abstract void fire();

    boolean isBusy() {
        return busy;
    }

    void stop() {
        if (!busy)
            return;
        busy = false;
        setState(NONE);
        if (getParent() instanceof PullRefreshLayout)
            ((PullRefreshLayout) getParent()).onPullFinished();
    }

    /** The pull distance that starts the refresh or load; 0 leaves it to the layout's default. */
    public int getSpanHeight() {
        return getHeight();
    }

    protected void onStateChange(int state) {
        label.setText(text(state));
    }

    void setState(int newState) {
        if (newState != state) {
            state = newState;
            onStateChange(newState);
        }
    }

    /** Starts a refresh or load: false when one is running or nobody listens. */
    boolean start() {
        if (busy || !hasListener())
            return false;
        busy = true;
        setState(BUSY);
        fire();
        return true;
    }
}
