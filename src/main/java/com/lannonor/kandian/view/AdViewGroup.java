/*
 * A plain FrameLayout subtype with constructors for code and for XML inflation; it adds no
 * behaviour of its own.
 */
package com.lannonor.kandian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 信息流广告的容器，广告视图渲染在其中
 */
public class AdViewGroup extends FrameLayout {

    public AdViewGroup(Context context) {
        super(context);
    }

    public AdViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
