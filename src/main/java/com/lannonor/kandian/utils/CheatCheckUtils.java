/*
 * Decides whether the app runs in an environment flagged as suspicious, using up to seven checks
 * in a fixed order. They are VPN use, the files directory path, two VirtualApkCheckUtil checks,
 * the emulator and hook-framework checks from EasyProtectorLib, and a list of installed packages.
 * Each later check runs only while nothing has been flagged, so the first hit skips the rest.
 * cheatCheck returns the flag, and cheatCheckAndCommit runs the same sequence on a new thread. The
 * file also stores a power-connected flag in config and reads the ADB setting.
 */
package com.lannonor.kandian.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.lahm.library.EasyProtectorLib;
import com.lahm.library.VirtualApkCheckUtil;

import java.math.BigDecimal;

public class CheatCheckUtils {
    public static boolean cheatCheck(Context mContext) {
        boolean isSupected = false;

        // 01.vpn
        boolean vpnUsed = NetworkUtil.isVpnUsed();
        if (vpnUsed) {
            isSupected = true;
        }
        // 02.沙盒
        if (!isSupected) {
            String dir = mContext.getFilesDir().getAbsolutePath();
            DLog.d("CheckUtils", "dir: " + dir);
            // A files dir under /data/data/<package> passes this test. Under /data/user/, the text
            // from index 11 up to the next slash is the user id, and a non-numeric id is flagged;
            // e.g. /data/user/10/pkg/files gives "10", which passes. Any other prefix is flagged.
            // A path with no slash after the id makes substring throw, which nothing here catches.
            if (dir.startsWith("/data/data/" + mContext.getPackageName())) {
            } else if (dir.startsWith("/data/user/") && dir.length() >= 12) {
                String temp = dir.substring(11, dir.length());
                String user = temp.substring(0, temp.indexOf("/"));
                DLog.d("CheckUtils", "dir user: " + user);
                if (!isNumeric(user)) {
                    isSupected = true;
                }
            } else {
                isSupected = true;
            }
            // This second test is stricter: only user 0 or /data/data paths pass, so the user-10
            // example above is flagged here even though the first test accepted it.
            if (dir.startsWith("/data/user/0/" + mContext.getPackageName()) || dir.startsWith("/data/data/" + mContext.getPackageName())) {

            } else {
                isSupected = true;
            }
        }

        // 03.virtualxposed
        if (!isSupected) {
            boolean virtualxposed = VirtualApkCheckUtil.getSingleInstance()
                    .checkByPrivateFilePath(mContext);
            if (virtualxposed) {
                isSupected = true;
            }
        }
        // 04.免root框架检测
        if (!isSupected) {
            boolean potentiallyHooked = VirtualApkCheckUtil.getSingleInstance()
                    .checkByOriginApkPackageName(mContext);
            if (potentiallyHooked) {
                isSupected = true;
            }
        }
        // 05.模拟器检测
        if (!isSupected) {
            boolean emulator = EasyProtectorLib.checkIsRunningInEmulator();
            if (emulator) {
                isSupected = true;
            }
        }
        // 06.xposed检测
        if (!isSupected) {
            boolean xposedExist = EasyProtectorLib.checkIsXposedExist();
            if (xposedExist) {
                isSupected = true;
            }
        }
        // 07.检测手机是否安装过作弊app
        if (!isSupected) {
            String[] apks = new String[]{
                    "com.bignox.app.store.hd",
                    "com.cyjh.mobileanjian",
                    "com.touchsprite.android",
                    "com.scriptelf",
                    "com.sigma_rt.totalcontrol",
                    "de.robv.android.xposed.installer"
            };
            // The first installed package flags the device and ends the loop;
            // PackageUtils.isInstall decides what counts as installed.
            for (String pkg : apks) {
                if (PackageUtils.isInstall(mContext, pkg)) {
                    isSupected = true;
                    break;
                }
            }
        }

        return isSupected;
    }

    /**
     * Any string BigDecimal accepts counts as numeric, e.g. "10", "-1", "1.5" or "1e3"; empty or
     * null input throws inside and gives false.
     */
    public static boolean isNumeric(String str) {
        try {
            BigDecimal a = new BigDecimal(str);
            String temp = a.toString();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Writes the flag under power_connect; isPowerConnect reads it back with ConfigUtils' default
     * when it was never set.
     */
    public static void setPowerState(Context mContext,boolean connect){
        DLog.d("CheatCheckUtils","setPowerState:"+connect);
        ConfigUtils.setBoolean(mContext,"power_connect",connect);
    }
    public static boolean isPowerConnect(Context mContext){
        boolean connect = ConfigUtils.getBoolean(mContext,"power_connect");
        DLog.d("CheatCheckUtils","isPowerConnect:"+connect);
        return connect;
    }

    /**
     * Reads ADB_ENABLED with a default of 0, and any positive value counts as enabled.
     */
    public static boolean enableAdb(Context mContext) {
        ContentResolver cv = mContext.getContentResolver();
        boolean enable = Settings.Secure.getInt(cv, Settings.Global.ADB_ENABLED, 0) > 0;
        DLog.d("CheatCheckUtils","enableAdb:"+enable);
        return enable;
    }

    /**
     * Runs the same checks on a new thread and returns to the caller at once, with no result
     * handed back.
     */
    public static void cheatCheckAndCommit(final Context mContext){
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isSupected = false;

                // 01.vpn
                boolean vpnUsed = NetworkUtil.isVpnUsed();
                if (vpnUsed) {
                    isSupected = true;
                }
                // 02.沙盒
                if (!isSupected) {
                    String dir = mContext.getFilesDir().getAbsolutePath();
                    DLog.d("CheckUtils", "dir: " + dir);
                    if (dir.startsWith("/data/data/" + mContext.getPackageName())) {
                    } else if (dir.startsWith("/data/user/") && dir.length() >= 12) {
                        String temp = dir.substring(11, dir.length());
                        String user = temp.substring(0, temp.indexOf("/"));
                        DLog.d("CheckUtils", "dir user: " + user);
                        if (!CheatCheckUtils.isNumeric(user)) {
                            isSupected = true;
                        }
                    } else {
                        isSupected = true;
                    }
                    if (dir.startsWith("/data/user/0/" + mContext.getPackageName()) || dir.startsWith("/data/data/" + mContext.getPackageName())) {

                    } else {
                        isSupected = true;
                    }
                }

                // 03.virtualxposed
                if (!isSupected) {
                    boolean virtualxposed = VirtualApkCheckUtil.getSingleInstance()
                            .checkByPrivateFilePath(mContext);
                    if (virtualxposed) {
                        isSupected = true;
                    }
                }
                // 04.免root框架检测
                if (!isSupected) {
                    boolean potentiallyHooked = VirtualApkCheckUtil.getSingleInstance()
                            .checkByOriginApkPackageName(mContext);
                    if (potentiallyHooked) {
                        isSupected = true;
                    }
                }
                // 05.模拟器检测
                if (!isSupected) {
                    boolean emulator = EasyProtectorLib.checkIsRunningInEmulator();
                    if (emulator) {
                        isSupected = true;
                    }
                }
                // 06.xposed检测
                if (!isSupected) {
                    boolean xposedExist = EasyProtectorLib.checkIsXposedExist();
                    if (xposedExist) {
                        isSupected = true;
                    }
                }
                // 07.检测手机是否安装过作弊app
                if (!isSupected) {
                    String[] apks = new String[]{
                            "com.bignox.app.store.hd",
                            "com.cyjh.mobileanjian",
                            "com.touchsprite.android",
                            "com.scriptelf",
                            "com.sigma_rt.totalcontrol",
                            "de.robv.android.xposed.installer"
                    };
                    for (String pkg : apks) {
                        if (PackageUtils.isInstall(mContext, pkg)) {
                            isSupected = true;
                            break;
                        }
                    }
                }

                if(isSupected){
                    return;
                }
            }
        }).start();
    }

}
