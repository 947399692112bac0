/*
 * Full-page loading overlay: a FrameLayout holding a centred, indeterminate ProgressBar. show and
 * cancel only switch its visibility.
 */
package cn.lornevan.geek.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 整页加载层: 中间一个转圈的ProgressBar. 初始隐藏, show()显示, cancel()隐藏
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        super(context);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // 显示时挡住下面的页面
        setClickable(true);
        // It starts GONE, so it takes no space and blocks nothing until show() is called.
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void cancel() {
        setVisibility(GONE);
    }
}
