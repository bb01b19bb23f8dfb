// Stand-in for the Tencent ep commonbase library: only the dp-to-px helper that braneNex calls.
package com.tencent.ep.commonbase.utils;

import android.content.Context;

public class Tools {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
