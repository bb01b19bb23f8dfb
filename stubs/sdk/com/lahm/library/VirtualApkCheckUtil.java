// Stand-in for EasyProtector (com.lahm.library): tells whether the app runs inside another app (a
// multi-open or root-free hooking container) from its own private paths and installed APK.
package com.lahm.library;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class VirtualApkCheckUtil {
    private static final VirtualApkCheckUtil INSTANCE = new VirtualApkCheckUtil();

    public static VirtualApkCheckUtil getSingleInstance() {
        return INSTANCE;
    }

    /**
     * True when the private files folder does not sit right in the system's data folder for the
     * package (/data/data/PKG or /data/user/N/PKG), as when a host app keeps it under its own folder.
     */
    public boolean checkByPrivateFilePath(Context context) {
        String path = context.getFilesDir().getAbsolutePath();
        int at = path.indexOf("/" + context.getPackageName() + "/");
        String base = at < 0 ? path : path.substring(0, at);
        return !base.equals("/data/data") && !base.matches("/data/user/\\d+");
    }

    /**
     * True when the APK this process runs from is not the one the system has installed for the
     * package name, or the system knows no such package.
     */
    public boolean checkByOriginApkPackageName(Context context) {
        try {
            ApplicationInfo installed = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
            return !TextUtils.equals(installed.sourceDir, context.getApplicationInfo().sourceDir);
        } catch (PackageManager.NameNotFoundException e) {
            return true;
        }
    }
}
