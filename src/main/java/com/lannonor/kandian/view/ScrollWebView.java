/*
 * Extends the com.tencent.smtt WebView so that its own scroll offset stays at (0,0). Every
 * scrollTo request is redirected to the origin, and overscroll handling is declined.
 */
package com.lannonor.kandian.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 *  自身位置固定在 (0,0) 且不做越界滚动的WebView
 */

public class ScrollWebView extends WebView {
    public ScrollWebView(Context context) {
        super(context);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Skipping super drops the base class's overscroll handling and reports that no clamping
        // happened.
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        // The requested x and y are ignored, so any target offset becomes (0,0).
        super.scrollTo(0, 0);
    }
}
