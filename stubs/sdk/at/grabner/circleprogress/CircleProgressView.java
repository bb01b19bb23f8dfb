// Stand-in for CircleProgressView (at.grabner.circleprogress): a ring whose bar covers value / max of the
// circle, with the value written in the middle; setValueAnimated moves the bar to the new value.
package at.grabner.circleprogress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircle = new RectF();
    private float mMaxValue = 100;
    private float mValue;
    private ValueAnimator mAnimator;

    /**
     * Custom XML attributes are never read here; colours, widths and text size are fixed in code,
     * while the real CircleProgressView takes its styling from its own attributes in attrs.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(4 * density);
        mRimPaint.setColor(0x33000000);
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(4 * density);
        mBarPaint.setColor(0xFFFF5722);
        mTextPaint.setColor(0xFF333333);
        mTextPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBarStrokeCap(Paint.Cap cap) {
        mBarPaint.setStrokeCap(cap);
        invalidate();
    }

    public void setMaxValue(float maxValue) {
        mMaxValue = maxValue;
        invalidate();
    }

    public void setValueAnimated(float value) {
        setValueAnimated(value, 900);
    }

    public void setValueAnimated(float value, long animationDuration) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (animationDuration <= 0) {
            mValue = value;
            invalidate();
            return;
        }
        mAnimator = ValueAnimator.ofFloat(mValue, value);
        mAnimator.setDuration(animationDuration);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mValue = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mBarPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        mCircle.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(mCircle, 0, 360, false, mRimPaint);
        float sweep = mMaxValue > 0 ? 360 * Math.min(mValue, mMaxValue) / mMaxValue : 0;
        canvas.drawArc(mCircle, -90, sweep, false, mBarPaint);
        float textY = mCircle.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(Math.round(mValue)), mCircle.centerX(), textY, mTextPaint);
    }
}
