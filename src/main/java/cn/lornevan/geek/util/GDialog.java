/*
 * Builds a themed dialog from R.layout.dialog_layout. It shows an optional title, then either a
 * message or a caller-supplied view, then either a pair of buttons or one button. Every public
 * static factory passes its arguments to one of two private builders. Those builders set the title
 * and message, install the layout through setContentView, choose the button row, fix the width at
 * 290 dp and let a touch outside cancel the dialog. Clicks go through OnClickPDialogListener, and
 * two abstract adapters each turn the callbacks they do not use into final no-ops. show() does
 * nothing when the base context is an Activity that ActivityManager does not report as alive.
 */
package cn.lornevan.geek.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lornevan.geek.R;
import cn.lornevan.geek.appui.base.ActivityManager;

public class GDialog extends Dialog {
    private LinearLayout container;// 用户放自定义view
    /**
     * Root of the inflated layout, not the caller's view; setContentView always installs this as
     * the window content, and the caller's view goes inside container.
     */
    private View contentView;
    private TextView titleTv;
    private LinearLayout doubleBtnLayout;// 两个按钮的时候要显示在最下面
    private Button leftBtn;
    private Button rightBtn;
    private Button singleBtn;// 单个按钮的时候要显示在最下面
    private TextView messageTv;//显示message的时候，如果用户加了自定义view就不显示这个了，反之相反

    public static GDialog getDoubleBtnDialog(Context context, OnClickDoubleBtnListener listener, String message, String leftBtnText, String rightBtnText) {
        return getDoubleBtnDialog(context, null, message, null, leftBtnText, rightBtnText, listener);
    }

    public static GDialog getDoubleBtnDialog(Context context, OnClickDoubleBtnListener listener, View contentView, String leftBtnText, String rightBtnText) {
        return getDoubleBtnDialog(context, null, null, contentView, leftBtnText, rightBtnText, listener);
    }

    public static GDialog getDoubleBtnDialog(Context context, OnClickDoubleBtnListener listener, String title, View contentView, String leftBtnText, String rightBtnText) {
        return getDoubleBtnDialog(context, title, null, contentView, leftBtnText, rightBtnText, listener);
    }

    public static GDialog getDoubleBtnDialog(Context context, OnClickDoubleBtnListener listener, String title, String message, String leftBtnText, String rightBtnText) {
        return getDoubleBtnDialog(context, title, message, null, leftBtnText, rightBtnText, listener);
    }

    /**
     * Order matters: the message is shown only when non-empty, then a non-null contentView hides
     * it again, so a custom view wins if both were set. setContentView is called even with a null
     * view because it is where the inflated layout becomes the dialog content. showLeftBtn and
     * showRightBtn both switch the bottom area to the two-button row.
     */
    private static GDialog getDoubleBtnDialog(Context context, String title, String message, View contentView, String leftBtnText, String rightBtnText, OnClickDoubleBtnListener listener) {
        GDialog d = new GDialog(context, R.style.DialogTheme);
        d.setTitle(title);
        d.setMessage(message);
        if (!TextUtils.isEmpty(message)) {
            d.showMessageTv(true);
        }
        d.setContentView(contentView);
        if (contentView != null) {
            d.showMessageTv(false);
        }
        d.showLeftBtn(leftBtnText, listener);
        d.showRightBtn(rightBtnText, listener);
        d.setDialogWidth();
        d.setCanceledOnTouchOutside(true);
        return d;
    }

    public static GDialog getSingleBtnDialog(Context context, OnClickSingleBtnListener listener, String message, String singleBtnText) {
        return getSingleBtnDialog(context, null, message, null, singleBtnText, listener);
    }

    public static GDialog getSingleBtnDialog(Context context, OnClickSingleBtnListener listener, View contentView, String singleBtnText) {
        return getSingleBtnDialog(context, null, null, contentView, singleBtnText, listener);
    }

    public static GDialog getSingleBtnDialog(Context context, OnClickSingleBtnListener listener, String title, View contentView, String singleBtnText) {
        return getSingleBtnDialog(context, title, null, contentView, singleBtnText, listener);
    }

    public static GDialog getSingleBtnDialog(Context context, OnClickSingleBtnListener listener, String title, String message, String singleBtnText) {
        return getSingleBtnDialog(context, title, message, null, singleBtnText, listener);
    }

    /**
     * Same sequence as the two-button builder, except showSingleBtn hides the two-button row and
     * shows singleBtn instead.
     */
    private static GDialog getSingleBtnDialog(Context context, String title, String message, View contentView, String singleBtnText, OnClickSingleBtnListener listener) {
        GDialog d = new GDialog(context, R.style.DialogTheme);
        d.setTitle(title);
        d.setMessage(message);
        if (!TextUtils.isEmpty(message)) {
            d.showMessageTv(true);
        }
        d.setContentView(contentView);
        if (contentView != null) {
            d.showMessageTv(false);
        }
        d.showSingleBtn(singleBtnText, listener);
        d.setDialogWidth();
        d.setCanceledOnTouchOutside(true);
        return d;
    }

    /**
     * Each constructor runs init, so the view fields are set once construction ends, but nothing
     * is displayed until setContentView installs the layout.
     */
    public GDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    public GDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    public GDialog(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        contentView = View.inflate(context, R.layout.dialog_layout, null);
        container = (LinearLayout) contentView.findViewById(R.id.container);
        titleTv = (TextView) contentView.findViewById(R.id.titleTv);
        doubleBtnLayout = (LinearLayout) contentView.findViewById(R.id.doubleBtnLayout);
        leftBtn = (Button) contentView.findViewById(R.id.leftBtn);
        rightBtn = (Button) contentView.findViewById(R.id.rightBtn);
        singleBtn = (Button) contentView.findViewById(R.id.singleBtn);
        messageTv = (TextView) contentView.findViewById(R.id.messageTv);
    }

    /**
     * Each non-null call adds another child to container, so calling it twice stacks views instead
     * of replacing them; the window content is always the inflated layout.
     */
    @Override
    public void setContentView(View view) {
        if (view != null)
            container.addView(view);
        super.setContentView(contentView);
    }

    /**
     * The view is added only when both view and params are non-null; otherwise it is dropped, yet
     * the layout is still installed.
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (view != null && params != null)
            container.addView(view, params);
        super.setContentView(contentView);
    }

    /**
     * Width is 290 dp converted by DM.dpToPx and height wraps the content.
     */
    public void setDialogWidth() {
        getWindow().setLayout(((int) DM.dpToPx(290)), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * The listener receives this dialog and decides whether to dismiss it; whichever show*Btn
     * method runs last decides which button row is visible.
     */
    public void showLeftBtn(String leftBtnText, final OnClickPDialogListener listener) {
        leftBtn.setText(leftBtnText);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickLeftBtn(GDialog.this);
            }
        });
        showSingleBtn(false);
    }

    public void showRightBtn(String rightBtnText, final OnClickPDialogListener listener) {
        rightBtn.setText(rightBtnText);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickRightBtn(GDialog.this);
            }
        });
        showSingleBtn(false);
    }

    /**
     * Shows only singleBtn and hides the two-button row; clicks go to onClickSingleBtn.
     */
    public void showSingleBtn(String singleBtnText, final OnClickPDialogListener listener) {
        singleBtn.setText(singleBtnText);
        singleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickSingleBtn(GDialog.this);
            }
        });
        showSingleBtn(true);
    }

    /**
     * A null or empty title hides the title view so no blank line remains above the content.
     */
    public void setTitle(String title) {
        titleTv.setText(title);
        titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /**
     * Only sets the text; whether messageTv is visible is decided by showMessageTv in the
     * builders.
     */
    public void setMessage(String message) {
        messageTv.setText(message);
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    public Button getLeftBtn() {
        return leftBtn;
    }

    public Button getRightBtn() {
        return rightBtn;
    }

    public Button getSingleBtn() {
        return singleBtn;
    }

    public TextView getMessageTv() {
        return messageTv;
    }

    /**
     * The two button areas are set as opposites, so after any call exactly one of them is visible.
     */
    private void showSingleBtn(boolean s) {
        doubleBtnLayout.setVisibility(s ? View.GONE : View.VISIBLE);
        singleBtn.setVisibility(s ? View.VISIBLE : View.GONE);
    }

    /**
     * Likewise makes the message view and the custom-view container mutually exclusive.
     */
    private void showMessageTv(boolean s) {
        container.setVisibility(s ? View.GONE : View.VISIBLE);
        messageTv.setVisibility(s ? View.VISIBLE : View.GONE);
    }

    /**
     * Dialog.getContext() returns a theme wrapper around the context passed in, so getBaseContext
     * recovers that context. A null base context or a non-alive Activity skips showing without any
     * error, while other contexts show normally.
     */
    @Override
    public void show() {
        Context context = ((ContextWrapper) getContext()).getBaseContext();
        if (context != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!ActivityManager.isAliving(activity)) {
                    return;
                }
            }
            super.show();
        }
    }

    /**
     * One callback interface for all three buttons; each click passes the dialog itself.
     */
    public interface OnClickPDialogListener {
        public void onClickLeftBtn(GDialog dialog);

        public void onClickRightBtn(GDialog dialog);

        public void onClickSingleBtn(GDialog dialog);
    }

    /**
     * 用于双按钮的情况
     */
    public static abstract class OnClickDoubleBtnListener implements OnClickPDialogListener {
        @Override
        public abstract void onClickLeftBtn(GDialog dialog);

        @Override
        public abstract void onClickRightBtn(GDialog dialog);

        /**
         * Final and empty so two-button users implement only the left and right callbacks;
         * singleBtn is hidden in that mode.
         */
        @Override
        public final void onClickSingleBtn(GDialog dialog) {
        }
    }

    /**
     * 用于单按钮的情况
     */
    public static abstract class OnClickSingleBtnListener implements OnClickPDialogListener {
        @Override
        public abstract void onClickSingleBtn(GDialog dialog);

        /**
         * Final and empty so single-button users implement only onClickSingleBtn; the two-button
         * row is hidden in that mode.
         */
        @Override
        public final void onClickLeftBtn(GDialog dialog) {
        }

        @Override
        public final void onClickRightBtn(GDialog dialog) {
        }
    }
}
