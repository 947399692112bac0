/*
 * Draws an ImageView's image as a circle. onDraw first lets ImageView draw normally into an
 * offscreen bitmap the size of the view. A paint whose shader is that bitmap then fills a circle
 * centred in the padded content area on the real canvas. The bitmap, its canvas and the shader are
 * reused until the view's size changes.
 */
package cn.lornevan.geek.appui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: 先按ImageView的方式画到缓冲图上, 再以圆形裁剪画出
 */
public class CircleImageView extends ImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mBuffer;
    private Canvas mBufferCanvas;

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 圆形里铺满图片
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Nothing is drawn without a drawable or with a zero size; the zero-size check also keeps
        // createBitmap from being called with invalid dimensions.
        if (getDrawable() == null || width <= 0 || height <= 0) {
            return;
        }
        // The shader is bound to a specific bitmap, so it is rebuilt together with the buffer
        // whenever the size changes.
        if (mBuffer == null || mBuffer.getWidth() != width || mBuffer.getHeight() != height) {
            mBuffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            mBufferCanvas = new Canvas(mBuffer);
            mPaint.setShader(new BitmapShader(mBuffer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
        // Clearing the buffer stops the previous frame from showing through the transparent parts
        // of the new one.
        mBuffer.eraseColor(Color.TRANSPARENT);
        // ImageView's own drawing goes into the buffer, not onto the screen; only the circle below
        // reaches the real canvas.
        super.onDraw(mBufferCanvas);

        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        int contentHeight = height - getPaddingTop() - getPaddingBottom();
        // For example, a 100x80 view with 10 px padding on every side has an 80x60 content area,
        // so the radius is 30 and the centre is (50, 40).
        float radius = Math.min(contentWidth, contentHeight) / 2f;
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        canvas.drawCircle(cx, cy, radius, mPaint);
    }
}
