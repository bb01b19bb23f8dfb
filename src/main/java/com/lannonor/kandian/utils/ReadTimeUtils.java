/*
 * Counts the articles read today in ConfigUtils, and resets the count when the stored calendar
 * date differs from today's.
 */
package com.lannonor.kandian.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 每日阅读进度（读满5篇可领取阅读奖励）
 */
public class ReadTimeUtils {

    private static final String KEY_READ_DAY = "read_day";
    private static final String KEY_READ_PROGRESS = "read_progress";

    //新的一天清空阅读进度
    public static void checkReadDay(Context mContext) {
        // The day is taken in the device's default time zone; the first call on a new day stores
        // that day and zeroes the counter.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        if (!today.equals(ConfigUtils.getString(mContext, KEY_READ_DAY))) {
            ConfigUtils.setString(mContext, KEY_READ_DAY, today);
            clearReadingProgress(mContext);
        }
    }

    /**
     * Stored as an int and widened to float.
     */
    public static float getReadingProgress(Context mContext) {
        return ConfigUtils.getInt(mContext, KEY_READ_PROGRESS, 0);
    }

    public static void addReadingProgress(Context mContext) {
        ConfigUtils.setInt(mContext, KEY_READ_PROGRESS, ConfigUtils.getInt(mContext, KEY_READ_PROGRESS, 0) + 1);
    }

    public static void clearReadingProgress(Context mContext) {
        ConfigUtils.setInt(mContext, KEY_READ_PROGRESS, 0);
    }
}
