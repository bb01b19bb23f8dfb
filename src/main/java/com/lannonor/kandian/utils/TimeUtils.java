package com.lannonor.kandian.utils;

import java.util.Locale;

public class TimeUtils {

    //毫秒转 分:秒，如 29:59
    public static String parseMinutes(long time) {
        // Partial seconds are dropped and minutes are not capped, so 3,600,000 ms gives 60:00.
        long seconds = time / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
