/*
 * Builds SpannableStrings with foreground-color spans over matched keywords or over the whole
 * text.
 */
package com.lannonor.kandian.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

/**
 * 文字高亮
 */
public class TextColorUtils {

    /**
     * 每处出现的关键字都着色
     */
    public static SpannableString highlightText(int color, String text, String key) {
        return highlightText(color, text, new String[]{key});
    }

    public static SpannableString highlightText(int color, String text, String[] keys) {
        SpannableString s = new SpannableString(text);
        for (String key : keys) {
            // Empty keys are skipped because indexOf of an empty string matches at every position,
            // and the loop below would never advance.
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            // The next search starts after the current match, so matches never overlap; for
            // example, key aa in aaaa colors positions 0 to 2 and 2 to 4.
            for (int i = text.indexOf(key); i >= 0; i = text.indexOf(key, i + key.length())) {
                s.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }

    /**
     * 只着色第一处关键字
     */
    public static SpannableString highlightOnlyText(int color, String text, String key) {
        SpannableString s = new SpannableString(text);
        int i = TextUtils.isEmpty(key) ? -1 : text.indexOf(key);
        if (i >= 0) {
            s.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return s;
    }

    /**
     * 整段着色
     */
    public static SpannableString highlightShakeText(int color, String text) {
        // Passing the text as its own key colors all of it when it is non-empty; empty text gets
        // no span.
        return highlightOnlyText(color, text, text);
    }
}
