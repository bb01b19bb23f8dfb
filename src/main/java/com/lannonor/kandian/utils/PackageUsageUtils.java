/*
 * Checks whether the app holds the usage-stats app-op for its own uid and package.
 */
package com.lannonor.kandian.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

public class PackageUsageUtils {

    //是否已开启"查看应用使用情况"权限
    public static boolean usageSwitchOpen(Context mContext) {
        // The usage-stats app-op exists only from API 21, so older devices report access as
        // granted; from API 21 on only MODE_ALLOWED counts, and MODE_DEFAULT gives false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }
        AppOpsManager appOps = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), mContext.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
