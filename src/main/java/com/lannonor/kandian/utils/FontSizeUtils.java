/*
 * Stores and reads an integer font size through ConfigUtils under the key "font_size", with 1
 * passed as the default when reading.
 */
package com.lannonor.kandian.utils;

import android.content.Context;

public class FontSizeUtils {

    public static void setFontSize(Context mContext, int lastFontSize) {
        ConfigUtils.setInt(mContext, "font_size", lastFontSize);
    }

    public static int getFontSize(Context mContext) {
        return ConfigUtils.getInt(mContext, "font_size", 1);
    }

}
