/*
 * Thin wrappers over android.util.Log at the debug, info, verbose and error levels.
 */
package com.lannonor.kandian.utils;

import android.util.Log;

/**
 * 调试日志
 */
public class DLog {

    /**
     * Accepts any object; String.valueOf turns null into the text null.
     */
    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
