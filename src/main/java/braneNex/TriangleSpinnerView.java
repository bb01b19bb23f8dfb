/*
 * Loading indicator drawn as a stroked six-vertex outline whose sweep-gradient shader turns a
 * little on each frame. The loading type picks the size and the gradient colours.
 * setLoadingViewByType recomputes size, centre and path, then starts spinning. onDraw keeps
 * requesting frames while spinning is true, and the attach and detach hooks switch that flag.
 */
package braneNex;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.SweepGradient;
import android.util.AttributeSet;

import com.tencent.ep.commonbase.utils.Tools;

/**
 * @Description: 三角形构成的彩色加载
 */

public class TriangleSpinnerView extends LoadingView {

    private static final String TAG = "TriangleSpinnerView";
    public static final String LOADING_TYPE_KEY = "loadingtype";
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;

    // 角度
    int rotationAngle = 0;
    private Paint paint;
    private Path path;
    private Context mContext;
    private int width, height, centerX, centerY;

    // 按照旋转角度填充shader
    Matrix mMatrix = new Matrix();
    private SweepGradient gradient;
    private static final float SQRT_3 = (float) Math.sqrt(3);

    /**
     * Volatile so a change made on another thread is seen by onDraw; startSpinning uses
     * postInvalidate, which may be called from any thread.
     */
    private volatile boolean spinning = false;
    private int mType;

    public TriangleSpinnerView(Context context, int loadingType) {
        super(context);
        this.mContext = context;
        init(loadingType);
        setLoadingViewByType(loadingType);
    }

    /**
     * 根据传入的参数构建三角形path
     * @param length 边长
     * @return 三角形path
     */
    private Path createTrianglePath(int length) {
        Path trianglePath = new Path();
        // Vertices lie at distance length from the origin: two on the y axis and four at x =
        // ±length·√3/2, y = ±length/2, giving a hexagon centred on (0,0). length / 2 is integer
        // division, e.g. length 33 gives y = ±16.
        float halfLineLength = length * SQRT_3 / 2;
        trianglePath.moveTo(0, length);
        trianglePath.lineTo(0 - halfLineLength, length / 2);
        trianglePath.lineTo(0 - halfLineLength, 0 - length / 2);
        trianglePath.lineTo(0, 0 - length);
        trianglePath.lineTo(halfLineLength, 0 - length / 2);
        trianglePath.lineTo(halfLineLength, length / 2);
        trianglePath.close();
        return trianglePath;
    }

    public TriangleSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init(TYPE_5);
        setLoadingViewByType(TYPE_5);
    }

    private void init(int loadingType) {
        path = new Path();
        paint = new Paint();
        paint.setStrokeWidth(Tools.dip2px(mContext,2));
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // Types 4 and 5 sweep from transparent to half-opaque white; other types sweep from
        // transparent to faint black. The gradient centre (0,0) matches the origin onDraw
        // translates to.
        if (loadingType == TYPE_4 || loadingType == TYPE_5) {
            gradient = new SweepGradient(0, 0, 0x00FFFFFF, 0x80FFFFFF);
        } else {
            gradient = new SweepGradient(0, 0, 0x00000000, 0x33000000);
        }
        paint.setShader(gradient);
    }

    @Override
    protected void onAttachedToWindow() {
        // Restarts spinning on reattach, since LoadingView stops it on detach.
        startSpinning();
        super.onAttachedToWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path and gradient are built around (0,0), so the canvas is moved to the view centre
        // first.
        canvas.translate(centerX, centerY);
        // 绘制渐变的位置
        mMatrix.setRotate(rotationAngle);
        // 绘制渐变的着色器的矩阵
        gradient.setLocalMatrix(mMatrix);
        canvas.drawPath(path, paint);
        rotationAngle += 6;
        if (rotationAngle >= 360) {
            rotationAngle = 0;
        }
        if (spinning) {
            // Requesting another frame from inside onDraw drives the animation; once spinning is
            // false the loop ends after the current frame.
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored; the view always takes the size chosen by the loading
        // type.
        setMeasuredDimension(width,height);
    }


    /**
     * 三角形加载方式
     */
    public void setLoadingViewByType(int type) {
        mType = type;
        // Types 5 and 1 are 38 dp square and types 4, 3 and 2 are 26 dp. Only 5 and 4 replace the
        // gradient; the others keep the one from init. Any other type leaves width and height
        // unchanged, which is zero on the first call.
        switch (type) {
            case TYPE_5:
                gradient = new SweepGradient(0, 0, 0x00FFFFFF, 0x80FFFFFF);
                paint.setShader(gradient);
                width = Tools.dip2px(mContext,38);
                height = width;
                break;
            case TYPE_4:
                gradient = new SweepGradient(0, 0, 0x00FFFFFF, 0x80FFFFFF);
                paint.setShader(gradient);
                width = Tools.dip2px(mContext,26);
                height = width;
                break;
            case TYPE_3:
                width = Tools.dip2px(mContext,26);
                height = width;
                break;
            case TYPE_2:
                width = Tools.dip2px(mContext,26);
                height = width;
                break;
            case TYPE_1:
                width = Tools.dip2px(mContext,38);
                height = width;
                break;
        }
        centerX = width / 2;
        centerY = height / 2;
        // Radius is the smaller half-side, and the outline is drawn 5 px inside it; e.g. if dip2px
        // gives 76 px, the centre is (38, 38) and the outline reaches 33 px from it.
        int radius = centerX > centerY ? centerY : centerX;
        path = createTrianglePath(radius - 5);
        startSpinning();
    }

    @Override
    public void startSpinning() {
        spinning = true;
        postInvalidate();
    }

    @Override
    public void stopSpinning() {
        spinning = false;
    }
}
