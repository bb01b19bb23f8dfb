/*
 * An ImageView that the user drags sideways inside a RelativeLayout, moved by changing its left
 * margin, with the position reported as progress. setSlideSeekBarChangeListener caches the parent
 * and layout params and installs the touch handler. setMax then derives the drag range from the
 * widths, so it must run after the listener is set and after layout. The touch handler and reset
 * share x, isDragging and the cached layout params.
 */
package com.lannonor.kandian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lannonor.kandian.utils.DLog;
import com.lannonor.kandian.utils.DPUtils;

/**
 * 自定义滑动控件
 */

public class SlideSeekView extends ImageView {

    private Context mContext;
    /*记录Imageview在布局中的位置*/
    private int x;                                         //控件拖动的起始位置
    private RelativeLayout parent;                         //控件的父类部局
    private RelativeLayout.LayoutParams layoutParams;        //控件的 Params
    private int maxLeftMargin;                             //左外边距边支持的最大值
    private int maxProgress;                               //支持的进度的最大值
    /**
     * This is set only after a move passes the 2dp slop, and it gates both margin updates and
     * onStopTrackingTouch.
     */
    private boolean isDragging = false;

    public SlideSeekView(Context context) {
        super(context);
        this.mContext = context;
    }

    public SlideSeekView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    public SlideSeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

     /*拖动事件回调监听*/

    /*控件的父布局须为 RelativeLayout，调用者实现监听即可*/

    public void setSlideSeekBarChangeListener(OnSlideSeekBarChangeListener onSlideSeekBarChangeListener) {
        // The casts require a RelativeLayout parent and RelativeLayout.LayoutParams. Both are
        // cached here for setMax and reset.
        this.parent = (RelativeLayout) this.getParent();
        this.layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        this.setOnTouchListener(new OnTouchListener() {
            private float lastRawX = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        isDragging = false;
                        x = layoutParams.leftMargin;   //从当前位置开始拖动
                        lastRawX = event.getRawX();    //获取 start rawX
                        onSlideSeekBarChangeListener.onStartTrackingTouch(SlideSeekView.this);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isDragging) {
                            // The offset is measured from the down point, not the previous move.
                            // For example, a start margin of 50 with the finger 30px to the right
                            // gives 80.
                            layoutParams.leftMargin = x + (int) (event.getRawX() - lastRawX);
                            if (layoutParams.leftMargin < 0) {
                                layoutParams.leftMargin = 0;
                            }
                            if (layoutParams.leftMargin > maxLeftMargin) {
                                layoutParams.leftMargin = maxLeftMargin;
                            }
                            // The clamped margin maps linearly to progress: with maxLeftMargin 400
                            // and maxProgress 100, a margin of 200 gives 50.
                            parent.updateViewLayout(SlideSeekView.this, layoutParams);
                            //回调进度消息
                            int progress = layoutParams.leftMargin * maxProgress / maxLeftMargin;
                            onSlideSeekBarChangeListener.onProgressChanged(SlideSeekView.this, progress);
                        } else {
                            // Until the finger moves at least 2dp from the down point, the view
                            // stays put, so a tap does not shift it.
                            if (Math.abs(event.getRawX() - lastRawX) >= DPUtils.dip2px(mContext, 2f)) {
                                isDragging = true;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        lastRawX = 0;
                        if (isDragging) {
                            onSlideSeekBarChangeListener.onStopTrackingTouch(SlideSeekView.this);
                        }
                        break;
                }
                return true;
            }
        });
    }

    public void setMax(int max) {
        this.maxProgress = max;
        int viewWidth = this.getWidth();
        int parentWidth = parent.getWidth();
        // The right edge is reached when the margin equals the parent width minus the view width,
        // for example 1080 − 120 = 960.
        this.maxLeftMargin = parentWidth - viewWidth;
        DLog.d("SlideSeekView", "maxProgress: " + maxProgress);
        DLog.d("SlideSeekView", "mParentWidth: " + parentWidth);
        DLog.d("SlideSeekView", "mViewWidth: " + viewWidth);
        DLog.d("SlideSeekView", "maxLeftMargin: " + maxLeftMargin);
    }

    public void reset() {
        DLog.d("SlideSeekView", "reset");
        // This moves the view back to the left edge without notifying the listener.
        this.x = 0;
        layoutParams.leftMargin = 0;
        parent.updateViewLayout(SlideSeekView.this, layoutParams);
    }

    /*定义回调函数*/
    public interface OnSlideSeekBarChangeListener {
        /**
         * Called on every ACTION_DOWN, even if no drag follows.
         */
        void onStartTrackingTouch(SlideSeekView slideSeekView);

        void onProgressChanged(SlideSeekView slideSeekView, int progress);

        /**
         * Called on ACTION_UP only if the touch became a drag.
         */
        void onStopTrackingTouch(SlideSeekView slideSeekView);
    }


}
