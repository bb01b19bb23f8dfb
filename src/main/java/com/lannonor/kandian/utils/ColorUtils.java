/*
 * Blends two ARGB colors linearly, channel by channel, either as ints or as "#AARRGGBB" strings.
 * The int form formats both colors as eight-digit hex strings, blends them with the String form,
 * and parses the result with Color.parseColor.
 */
package com.lannonor.kandian.utils;

import android.graphics.Color;

public class ColorUtils {

    public static int calculateColor(int startColor, int endColor, float percent) {
        // %08x keeps leading zeros so the substring offsets line up; e.g. 0x00FF0000 becomes
        // "#00ff0000".
        return Color.parseColor(calculateColor(String.format("#%08x", startColor),String.format("#%08x", endColor),percent));
    }

    public static String calculateColor(String startColor, String endColor, float percent) {
        // Both strings must be full "#AARRGGBB" with alpha first; a six-digit "#RRGGBB" would be
        // read at the wrong offsets.
        int alpha1 = Integer.parseInt(startColor.substring(1, 3), 16);
        int red1 = Integer.parseInt(startColor.substring(3, 5), 16);
        int green1 = Integer.parseInt(startColor.substring(5, 7), 16);
        int blue1 = Integer.parseInt(startColor.substring(7), 16);

        int alpha2 = Integer.parseInt(endColor.substring(1, 3), 16);
        int red2 = Integer.parseInt(endColor.substring(3, 5), 16);
        int green2 = Integer.parseInt(endColor.substring(5, 7), 16);
        int blue2 = Integer.parseInt(endColor.substring(7), 16);

        // The cast truncates toward zero: percent 0 gives the start value and 1 the end; e.g. red
        // from 0 to 255 at 0.5 gives 127. A percent outside 0..1 can push a channel beyond 0..255.
        int alpha = (int) (alpha1 + (alpha2 - alpha1) * percent);
        int red = (int) (red1 + (red2 - red1) * percent);
        int green = (int) (green1 + (green2 - green1) * percent);
        int blue = (int) (blue1 + (blue2 - blue1) * percent);

        return "#" + getHexString(alpha) + getHexString(red) + getHexString(green) + getHexString(blue);
    }

    /**
     * Pads a single hex digit to two, e.g. 10 becomes "0a"; values above 255 come back with three
     * or more digits.
     */
    public static String getHexString(int n) {
        String hex = Integer.toHexString(n);
        if (hex.length() == 1) {
            return "0" + hex;
        } else {
            return hex;
        }
    }
}
