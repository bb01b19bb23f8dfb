/*
 * Stores the login token under the key token in ConfigUtils; getToken falls back to ConfigUtils's
 * default when the key is absent, for example after clearToken.
 */
package com.lannonor.kandian.utils;

import android.content.Context;

/**
 * 登录 token 缓存
 */
public class UserCacheUtils {

    public static void setToken(Context mContext, String token) {
        ConfigUtils.setString(mContext, "token", token);
    }

    public static String getToken(Context mContext) {
        return ConfigUtils.getString(mContext, "token");
    }

    public static void clearToken(Context mContext) {
        ConfigUtils.remove(mContext, "token");
    }
}
