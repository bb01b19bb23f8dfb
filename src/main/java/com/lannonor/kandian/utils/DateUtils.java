/*
 * Formats millisecond timestamps as Chinese date text or relative ages, and parses one fixed
 * date-time pattern back to milliseconds; each call builds its own SimpleDateFormat.
 */
package com.lannonor.kandian.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    //2019年01月01日
    public static String parseYearMonthDayCN2(long time) {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date(time));
    }

    //刚刚、x分钟前、x小时前、x天前，再早显示日期
    public static String parseArticleTime(long time) {
        // A future time gives a negative diff and so reads as 刚刚. Example: a diff of 5,400,000 ms
        // (90 minutes) fails the minute check, is under a day, and gives 5,400,000/3,600,000 = 1,
        // shown as 1小时前.
        long diff = System.currentTimeMillis() - time;
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        } else if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        } else if (diff < 30 * 24 * 60 * 60 * 1000L) {
            return diff / (24 * 60 * 60 * 1000L) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    //yyyy-MM-dd HH:mm:ss 转毫秒，解析失败返回0
    public static long parseDateToLong(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }
}
