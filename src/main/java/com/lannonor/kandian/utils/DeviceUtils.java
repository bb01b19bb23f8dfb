/*
 * Reads the screen size in pixels and several device identifiers (IMEI, IMSI, Android ID and Wi-Fi
 * MAC) from system services.
 */
package com.lannonor.kandian.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceUtils {

    public static int getDeviceWidth(Context mContext) {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceHeight(Context mContext) {
        return mContext.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Any exception, such as a missing phone-state permission, yields an empty string instead; a
     * null from the service is returned as is.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context mContext) {
        try {
            return ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Uses the same fallback as getImei, for the subscriber id.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsi(Context mContext) {
        try {
            return ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Unlike the telephony getters, this method has no exception handling.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context mContext) {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMac(Context mContext) {
        try {
            // The WifiManager comes from the application context; a null connection info gives an
            // empty string, and so does any exception.
            WifiInfo info = ((WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            return info == null ? "" : info.getMacAddress();
        } catch (Exception e) {
            return "";
        }
    }
}
