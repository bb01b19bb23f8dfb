/*
 * Converts between dp and pixels using the display density, rounding by adding 0.5 before
 * truncation; for example, 3dp at density 1.5 gives 4.5 + 0.5, which becomes 5px.
 */
package com.lannonor.kandian.utils;

import android.content.Context;

public class DPUtils {

    public static int dip2px(Context mContext, float dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context mContext, float px) {
        return (int) (px / mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
