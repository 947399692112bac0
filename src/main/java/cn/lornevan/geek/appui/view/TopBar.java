/*
 * Title bar built from its XML children: a status-bar spacer, a title and two slots, the left
 * holding either a back icon or a text button and the right either an icon or a text button. Each
 * show method makes one view of a slot visible, hides its partner and attaches a click handler
 * that forwards to one OnClickTopBtnListener, or clears the handler when hiding. Back falls
 * through to the Activity's onBackPressed unless the listener consumes the click.
 */
package cn.lornevan.geek.appui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.util.DM;

public class TopBar extends LinearLayout {

    private View statusBar;

    private ImageButton backBtn;
    private ImageButton iconBtn;
    private TextView titleTv;
    private TextView leftTextBtn;
    private TextView rightTextBtn;
    /**
     * This field is read at click time, so it can be set before or after the show methods; when it
     * is null, the buttons make no callbacks.
     */
    private OnClickTopBtnListener mOnClickTopBtnListener;

    @SuppressLint("NewApi")
    public TopBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @SuppressLint("NewApi")
    public TopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopBar(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are looked up by id on this view, so the layout must place them inside the
        // TopBar itself.
        statusBar = findViewById(R.id.statusBar);
        backBtn = (ImageButton) findViewById(R.id.backBtn);
        iconBtn = (ImageButton) findViewById(R.id.iconBtn);
        titleTv = (TextView) findViewById(R.id.titleTv);
        leftTextBtn = (TextView) findViewById(R.id.leftTextBtn);
        rightTextBtn = (TextView) findViewById(R.id.rightTextBtn);

        // The layout editor skips the DM-based spacer sizing and the default slots; at runtime a
        // fresh bar shows back and leaves the right slot empty, because showIconBtn(false) hides
        // both right views.
        if (!isInEditMode()) {
            setImmStatusBar();
            showBackBtn(true);
            showIconBtn(false);
        }
    }

    private void setImmStatusBar() {
        //高度，默认无
        int height = 0;
        // Below KitKat the spacer keeps height 0; from KitKat on it takes DM's status bar height,
        // written into its existing layout params.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            height = DM.getStatusBarHeight();
        }
        statusBar.getLayoutParams().height = height;
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    /**
     * This is true only while the back icon is visible; showLeftTextBtn hides the icon, so a left
     * text button makes it false.
     */
    public boolean canBack() {
        return backBtn.getVisibility() == View.VISIBLE;
    }

    public void showBackBtn(boolean show) {
        // The left text is hidden even when show is false, so calling this with false empties the
        // whole left slot.
        leftTextBtn.setVisibility(INVISIBLE);
        backBtn.setVisibility(show ? VISIBLE : INVISIBLE);
        backBtn.setOnClickListener(!show ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean doWith = false;
                if (mOnClickTopBtnListener != null) {
                    doWith = mOnClickTopBtnListener.onClickBackBtn(v);
                }
                if (!doWith) {
                    // This requires the bar's context to be an Activity; a listener returning true
                    // skips this default.
                    Activity activity = (Activity) getContext();
                    activity.onBackPressed();
                }
            }
        });
    }

    public void showLeftTextBtn(boolean show) {
        backBtn.setVisibility(INVISIBLE);
        leftTextBtn.setVisibility(show ? VISIBLE : INVISIBLE);
        leftTextBtn.setOnClickListener(!show ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickTopBtnListener != null) {
                    mOnClickTopBtnListener.onClickLeftTextBtn(v);
                }
            }
        });
    }

    public void setLeftTextBtn(String text) {
        leftTextBtn.setText(text);
    }

    public void setRightTextBtn(String text) {
        rightTextBtn.setText(text);
    }

    public View getRightTextBtn() {
        return rightTextBtn;
    }

    public void showRightTextBtn(boolean show) {
        iconBtn.setVisibility(INVISIBLE);
        rightTextBtn.setVisibility(show ? VISIBLE : INVISIBLE);
        rightTextBtn.setOnClickListener(!show ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickTopBtnListener != null) {
                    mOnClickTopBtnListener.onClickRightTextBtn(v);
                }
            }
        });
    }

    public void showIconBtn(boolean show) {
        rightTextBtn.setVisibility(INVISIBLE);
        iconBtn.setVisibility(show ? VISIBLE : INVISIBLE);
        iconBtn.setOnClickListener(!show ? null : new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickTopBtnListener != null) {
                    mOnClickTopBtnListener.onClickIconBtn(v);
                }
            }
        });
    }

    public void setIconBtnIcon(int iconRes) {
        iconBtn.setImageResource(iconRes);
    }

    public void setOnClickTopBtnListener(OnClickTopBtnListener l) {
        mOnClickTopBtnListener = l;
    }

    /**
     * A class with empty defaults, so callers override only the buttons they handle; the default
     * onClickBackBtn returns false, which lets the bar call onBackPressed.
     */
    public static class OnClickTopBtnListener {
        public boolean onClickBackBtn(View v) {
            return false;
        }

        public void onClickIconBtn(View v) {

        }

        public void onClickRightTextBtn(View v) {

        }

        public void onClickLeftTextBtn(View v) {

        }
    }
}
