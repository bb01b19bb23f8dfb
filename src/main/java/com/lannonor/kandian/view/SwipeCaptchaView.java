/*
 * Renders a slider puzzle on an ImageView: createCaptcha copies the shown picture at view size and
 * cuts a square piece at a random spot, and onDraw darkens that gap and draws the piece on the
 * gap's row at swipeValue. Callers feed the slider position through setCurrentSwipeValue, limited
 * by getMaxSwipeValue, and call matchCaptcha on release to get a success or failure callback.
 * resetCaptcha keeps the gap, while createCaptcha picks a new one. The first captcha is cut in
 * onSizeChanged once the view has a size.
 */
package com.lannonor.kandian.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lannonor.kandian.utils.DPUtils;

import java.util.Random;

/**
 * 滑动拼图验证码：从图片的随机位置切下一块，缺口处画成暗色，切块从左边开始随滑动值向右移动，
 * 松手时切块与缺口的距离在容差之内即验证成功。
 */
public class SwipeCaptchaView extends ImageView {

    private OnCaptchaMatchCallback onCaptchaMatchCallback;

    private Random random = new Random();
    private Paint gapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * 切下的拼图块，null 表示还没有验证码
     */
    private Bitmap piece;
    private int pieceSize;
    private int captchaWidth;
    /**
     * 缺口位置
     */
    private int gapX, gapY;
    /**
     * 拼图块当前的横坐标
     */
    private int swipeValue;
    /**
     * 允许的误差
     */
    private int matchDeviation;

    public SwipeCaptchaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
        gapPaint.setColor(0x99000000);
        matchDeviation = DPUtils.dip2px(context, 3);
    }

    public void setOnCaptchaMatchCallback(OnCaptchaMatchCallback onCaptchaMatchCallback) {
        this.onCaptchaMatchCallback = onCaptchaMatchCallback;
    }

    /**
     * 在图片上随机切出新的拼图块，拼图块回到最左边
     */
    public void createCaptcha() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        // 还没有显示大小时不切，等 onSizeChanged
        if (width < 4 || height < 4) {
            return;
        }
        // 按显示大小画出图片，再从中切块
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The drawable's bounds are saved and restored, so drawing it at full view size does not
        // change how the ImageView itself shows it.
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(picture));
        drawable.setBounds(bounds);

        captchaWidth = width;
        // Example: a 400×200 view gives pieceSize 50, gapX in 50..349 and gapY in 0..150, so the
        // piece always lies inside the picture.
        pieceSize = Math.min(width, height) / 4;
        // 缺口离起点至少一个块宽，拼图块不动时不会算作成功
        gapX = pieceSize + random.nextInt(width - 2 * pieceSize);
        gapY = random.nextInt(height - pieceSize + 1);
        piece = Bitmap.createBitmap(picture, gapX, gapY, pieceSize, pieceSize);
        swipeValue = 0;
        invalidate();
    }

    /**
     * 拼图块回到起点，缺口不变
     */
    public void resetCaptcha() {
        swipeValue = 0;
        invalidate();
    }

    public void setCurrentSwipeValue(int value) {
        // Clamped to 0..getMaxSwipeValue; before any captcha exists the maximum is 0, so every
        // value becomes 0.
        swipeValue = Math.max(0, Math.min(value, getMaxSwipeValue()));
        invalidate();
    }

    /**
     * 拼图块能移动的最大距离
     */
    public int getMaxSwipeValue() {
        return piece == null ? 0 : captchaWidth - pieceSize;
    }

    public void matchCaptcha() {
        if (piece == null || onCaptchaMatchCallback == null) {
            return;
        }
        // Only the horizontal distance is compared, because the piece is drawn on the gap's row.
        if (Math.abs(swipeValue - gapX) <= matchDeviation) {
            onCaptchaMatchCallback.matchSuccess(this);
        } else {
            onCaptchaMatchCallback.matchFailed(this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first size change cuts a captcha; later resizes keep the old piece and gap
        // coordinates.
        if (piece == null) {
            createCaptcha();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (piece != null) {
            canvas.drawRect(gapX, gapY, gapX + pieceSize, gapY + pieceSize, gapPaint);
            canvas.drawBitmap(piece, swipeValue, gapY, null);
        }
    }

    public interface OnCaptchaMatchCallback {

        void matchSuccess(SwipeCaptchaView swipeCaptchaView);

        void matchFailed(SwipeCaptchaView swipeCaptchaView);
    }
}
