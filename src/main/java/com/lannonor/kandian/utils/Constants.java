/*
 * Holds storage directories under a kandian folder on external storage, a test token getter and an
 * ad-display switch kept in ConfigUtils.
 */
package com.lannonor.kandian.utils;

import android.content.Context;
import android.os.Environment;

public class Constants {

    /**
     * Resolved once at class load; each derived path ends with a slash so file names can be
     * appended directly.
     */
    private static final String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kandian/";
    public static final String DB_PATH = ROOT_PATH + "db/";
    public static final String DOWNLOAD_PATH = ROOT_PATH + "download/";
    public static final String IMAGECACHE_PATH = ROOT_PATH + "imagecache/";

    /**
     * 测试账号 13800000000 使用的 token
     */
    public static String getTestToken() {
        return "kandian-test-token";
    }

    public static boolean isShowAd(Context mContext) {
        // Defaults to true until setShowAd stores a value.
        return ConfigUtils.getBoolean(mContext, "show_ad", true);
    }

    public static void setShowAd(Context mContext, boolean showAd) {
        ConfigUtils.setBoolean(mContext, "show_ad", showAd);
    }
}
