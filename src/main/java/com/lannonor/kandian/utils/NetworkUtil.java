/*
 * Answers connectivity questions from ConnectivityManager's active network, and detects a VPN by
 * scanning network interface names.
 */
package com.lannonor.kandian.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.util.Collections;

public class NetworkUtil {

    /**
     * 是否有可用网络
     */
    public static boolean getNetWorkState(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // Returns true only when an active network exists and reports connected; a missing
        // ConnectivityManager also gives false.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 是否正在使用VPN（存在已启用的 tun/ppp 网卡）
     */
    public static boolean isVpnUsed() {
        try {
            // getNetworkInterfaces can return null, which makes Collections.list throw; that
            // exception and any other fall through to false.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = networkInterface.getName();
                // Only interfaces that are up and whose names start with tun or ppp count, so an
                // interface that exists but is down does not.
                if (networkInterface.isUp() && (name.startsWith("tun") || name.startsWith("ppp"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
