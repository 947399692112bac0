/*
 * GridView that, when measured, asks for enough height to show all its rows, so it can sit inside
 * a ScrollView without scrolling on its own.
 */
package cn.lornevan.geek.appui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView中的GridView: 展开显示全部行
 */
public class InScrollViewGridView extends GridView {

    public InScrollViewGridView(Context context) {
        super(context);
    }

    public InScrollViewGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InScrollViewGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a very large size lets the grid grow to its full content height. Shifting
        // right by 2 keeps the value inside the 30 bits that a MeasureSpec size can hold.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
