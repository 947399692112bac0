/*
 * On/off switch drawn entirely in onDraw from the toggleOn flag. A click calls toggle, which goes
 * through toggleOn or toggleOff; these set the flag, redraw and notify the listener. setToggleOn
 * and setToggleOff change the state and redraw without notifying anyone, which suits setting an
 * initial state in code. The preferred size is 50x30 dp.
 */
package cn.lornevan.geek.appui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.lornevan.geek.util.ViewUtil;

/**
 * 开关按钮: 点击切换并回调; toggleOn/toggleOff设置并回调; setToggleOn/setToggleOff只设置不回调
 */
public class ToggleButton extends View {
    private static final int ON_COLOR = 0xff4ebb7f;
    private static final int OFF_COLOR = 0xffffffff;
    private static final int OFF_BORDER_COLOR = 0xffdadbda;
    private static final int SPOT_COLOR = 0xffffffff;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * The switch starts off.
     */
    private boolean toggleOn;
    private OnToggleChanged listener;

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    public ToggleButton(Context context) {
        super(context);
        init();
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    private void toggle() {
        if (toggleOn) {
            toggleOff();
        } else {
            toggleOn();
        }
    }

    public void toggleOn() {
        setToggleOn();
        fire();
    }

    public void toggleOff() {
        setToggleOff();
        fire();
    }

    public void setToggleOn() {
        toggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        toggleOn = false;
        invalidate();
    }

    private void fire() {
        if (listener != null) {
            // The listener receives the new state; with no listener set, the change is silent.
            listener.onToggle(toggleOn);
        }
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        listener = onToggleChanged;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses the preferred size unless the parent's spec limits it. For example,
        // EXACTLY 200 px gives 200, and AT_MOST 100 px against a preferred 150 px gives 100.
        int width = resolveSize(ViewUtil.dip2px(getContext(), 50), widthMeasureSpec);
        int height = resolveSize(ViewUtil.dip2px(getContext(), 30), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // The outline is one fifteenth of the height, but never thinner than 1 px. For a 90 px
        // tall switch it is 6 px.
        float border = Math.max(1, height / 15f);
        // Half the height as the corner radius makes both ends of the track semicircles.
        float radius = height / 2f;

        // 轨道: 开为填充色, 关为白底加灰边
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(toggleOn ? ON_COLOR : OFF_BORDER_COLOR);
        mRect.set(0, 0, width, height);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // When off, a white rectangle inset by the border is drawn over the grey one, leaving a
        // grey outline.
        if (!toggleOn) {
            mPaint.setColor(OFF_COLOR);
            mRect.set(border, border, width - border, height - border);
            canvas.drawRoundRect(mRect, radius - border, radius - border, mPaint);
        }

        // 圆点: 开在右, 关在左
        float spotRadius = radius - border;
        // For a 150x90 px switch the radius is 45, so the dot is centred at x = 105 when on and x
        // = 45 when off.
        float cx = toggleOn ? width - radius : radius;
        mPaint.setColor(toggleOn ? SPOT_COLOR : OFF_BORDER_COLOR);
        // The dot is one border width smaller than the track's end, 39 px in the example above.
        canvas.drawCircle(cx, radius, spotRadius, mPaint);
        if (!toggleOn) {
            mPaint.setColor(SPOT_COLOR);
            // When off, the grey dot gets a white centre, so it shows as an outlined circle.
            canvas.drawCircle(cx, radius, spotRadius - border, mPaint);
        }
    }
}
