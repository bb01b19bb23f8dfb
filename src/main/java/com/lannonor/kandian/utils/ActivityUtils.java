/*
 * Treats an activity as unusable when it is null or finishing, and on API 17 and above (where
 * isDestroyed exists) also when it is destroyed.
 */
package com.lannonor.kandian.utils;

import android.app.Activity;
import android.os.Build;

public class ActivityUtils {

    /**
     * 页面为空、正在关闭或已销毁
     */
    public static boolean isFinished(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }
}
