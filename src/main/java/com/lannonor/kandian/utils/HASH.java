/*
 * Computes the lowercase hex MD5 of UTF-8 text, returning an empty string on any exception, such
 * as null input.
 */
package com.lannonor.kandian.utils;

import java.security.MessageDigest;

public class HASH {

    /**
     * 32 位小写 md5
     */
    public static String md5(String text) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking gives 0 to 255, so each of the 16 digest bytes prints as exactly two hex
                // digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String md5sum(String text) {
        return md5(text);
    }
}
