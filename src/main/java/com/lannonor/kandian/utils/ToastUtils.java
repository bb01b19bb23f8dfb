/*
 * Shows short toasts either at the default position or near the top of the screen, 48dp down.
 */
package com.lannonor.kandian.utils;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context mContext, String msg) {
        // A null message is skipped; showTop has no such check.
        if (msg != null) {
            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context mContext, int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 在屏幕顶部提示
     */
    public static void showTop(Context mContext, String msg) {
        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, DPUtils.dip2px(mContext, 48));
        toast.show();
    }

    /**
     * 刷新后在列表顶部提示更新条数
     */
    public static void showTopRefresh(Activity mActivity, String msg) {
        // Same as showTop; the activity is used only as a Context.
        showTop(mActivity, msg);
    }
}
