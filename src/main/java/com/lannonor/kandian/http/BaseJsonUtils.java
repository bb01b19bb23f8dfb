/*
 * Appends the current user's id and the device IMEI to a url as query parameters, keeping any
 * query it already has.
 */
package com.lannonor.kandian.http;

import android.content.Context;
import android.net.Uri;

import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.utils.DeviceUtils;

public class BaseJsonUtils {

    //链接后拼接用户id和设备imei
    public static String fixUrlWhitImei(Context mContext, String url) {
        // A url ending "?a=1" comes back ending "?a=1&user_id=…&imei=…", with the values encoded
        // by the Uri builder.
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("user_id", MyApplication.getInstance().getUserInfo().user_id)
                .appendQueryParameter("imei", DeviceUtils.getImei(mContext))
                .build().toString();
    }
}
