/*
 * Formats phone numbers for display and byte counts as B, KB, MB or GB text.
 */
package com.lannonor.kandian.utils;

import java.util.Locale;

public class FormatUtils {

    /**
     * 手机号中间四位隐藏: 138****0000
     */
    public static String formatPhone(String phone) {
        // Null or shorter input is returned unchanged; for 11 or more characters, indices 3 to 6
        // become ****.
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static String formatBytesInByte(long size) {
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            // Uses two decimals in the default locale; for example, 1536 bytes gives 1.50KB.
            return String.format(Locale.getDefault(), "%.2fKB", size / 1024f);
        } else if (size < 1024 * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2fMB", size / 1024f / 1024f);
        }
        return String.format(Locale.getDefault(), "%.2fGB", size / 1024f / 1024f / 1024f);
    }
}
