// Stand-in for the shanhu (com.tencent.ep) ad SDK: dp to px.
package com.tencent.ep.commonbase.utils;

import android.content.Context;

public class Tools {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
