/*
 * Pull-to-refresh header whose height follows the pull distance, with two stacked indicator
 * images. While pulling, loading_2 turns with the square of the distance; in the refreshing state
 * loading_1 spins endlessly from loading_2's angle. setVisibleHeight drives the pull visuals and
 * setState the spin, and both check mAnimator to pick which image shows.
 */
package cn.lornevan.geek.appui.view.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.lornevan.geek.R;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class XHeaderView extends LinearLayout {
    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_REFRESHING = 2;

    private LinearLayout mContainer;
    private int mState = STATE_NORMAL;
    private boolean mIsFirst = true;
    private ImageView loading_1;
    private ImageView loading_2;
    private ObjectAnimator mAnimator;

    public XHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public XHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // The container starts 0 high and grows through setVisibleHeight; bottom gravity keeps its
        // content at the lower edge while the header is short.
        LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.vw_header, null);
        addView(mContainer, lp);

        setGravity(Gravity.BOTTOM);
        loading_1 = (ImageView) findViewById(R.id.loadingProgress_1);
        loading_2 = (ImageView) findViewById(R.id.loadingProgress_2);
    }

    public void setState(int state) {
        // mIsFirst is never cleared here, so requesting the state already held always returns
        // early and a running spin is not restarted.
        if (state == mState && mIsFirst) {
            mIsFirst = true;
            return;
        }
        if (state == STATE_REFRESHING) {
            // Starting at loading_2's angle continues the turn where the pull left it; a
            // 359-degree linear sweep repeated every 500 ms gives a steady spin.
            mAnimator = ObjectAnimator.ofFloat(loading_1, "rotation",
                    ViewHelper.getRotation(loading_2), ViewHelper.getRotation(loading_2) + 359);
            mAnimator.setDuration(500);
            mAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            mAnimator.setRepeatMode(ObjectAnimator.RESTART);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.start();
            loading_1.setVisibility(VISIBLE);
            loading_2.setVisibility(INVISIBLE);
        } else if (mAnimator != null) {
            mAnimator.cancel();
            loading_1.setVisibility(INVISIBLE);
            loading_2.setVisibility(VISIBLE);
        }
        mState = state;
    }

    public void setVisibleHeight(int height) {
        // Rotation uses the unclamped value, and squaring it makes a negative height turn the same
        // as the positive one.
        scroll(height);
        if (height < 0)
            height = 0;
        LayoutParams lp = (LayoutParams) mContainer
                .getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

    private void scroll(int y) {
        if (mAnimator != null && mAnimator.isRunning()) {
            loading_1.setVisibility(VISIBLE);
            loading_2.setVisibility(INVISIBLE);
        } else {
            // rotate the idle indicator with the pull distance
            ViewHelper.setRotation(loading_2, (float) y * y * 48 / 31250);
            loading_1.setVisibility(INVISIBLE);
            loading_2.setVisibility(VISIBLE);
        }
    }

    public int getVisibleHeight() {
        // This is the laid-out height, which can lag a setVisibleHeight call until the next layout
        // pass.
        return mContainer.getHeight();
    }
}
