/*
 * Typed get and set helpers over one private SharedPreferences file named config, shared by every
 * caller; string lists are stored as a JSON array string. Writes use apply(), so a new value is
 * visible to later reads at once while the disk write happens in the background.
 */
package com.lannonor.kandian.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置存储 (SharedPreferences)
 */
public class ConfigUtils {

    private static SharedPreferences sp(Context mContext) {
        return mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as an empty string.
     */
    public static String getString(Context mContext, String key) {
        return getString(mContext, key, "");
    }

    public static String getString(Context mContext, String key, String defValue) {
        return sp(mContext).getString(key, defValue);
    }

    public static void setString(Context mContext, String key, String value) {
        sp(mContext).edit().putString(key, value).apply();
    }

    public static int getInt(Context mContext, String key) {
        return getInt(mContext, key, 0);
    }

    public static int getInt(Context mContext, String key, int defValue) {
        return sp(mContext).getInt(key, defValue);
    }

    public static void setInt(Context mContext, String key, int value) {
        sp(mContext).edit().putInt(key, value).apply();
    }

    /**
     * A missing key reads as 0; there is no overload that takes a default.
     */
    public static long getLong(Context mContext, String key) {
        return sp(mContext).getLong(key, 0);
    }

    public static void setLong(Context mContext, String key, long value) {
        sp(mContext).edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(Context mContext, String key) {
        return getBoolean(mContext, key, false);
    }

    public static boolean getBoolean(Context mContext, String key, boolean defValue) {
        return sp(mContext).getBoolean(key, defValue);
    }

    public static void setBoolean(Context mContext, String key, boolean value) {
        sp(mContext).edit().putBoolean(key, value).apply();
    }

    /**
     * Parses the stored JSON array with fastjson; a null result becomes a new empty ArrayList, so
     * callers get a list rather than null.
     */
    public static List<String> getStringList(Context mContext, String key) {
        List<String> list = JSON.parseArray(getString(mContext, key), String.class);
        return list == null ? new ArrayList<String>() : list;
    }

    public static void setStringList(Context mContext, String key, List<String> list) {
        setString(mContext, key, JSON.toJSONString(list));
    }

    /**
     * 追加一项
     */
    public static void setStringList(Context mContext, String key, String value) {
        // Reads, modifies and rewrites the whole list: the value is appended even if it is already
        // present, so duplicates are kept.
        List<String> list = getStringList(mContext, key);
        list.add(value);
        setStringList(mContext, key, list);
    }

    /**
     * After removal, the getters return their defaults again.
     */
    public static void remove(Context mContext, String key) {
        sp(mContext).edit().remove(key).apply();
    }
}
