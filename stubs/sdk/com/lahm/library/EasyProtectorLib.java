// Stand-in for EasyProtector (com.lahm.library): emulator and Xposed checks read from the device itself.
package com.lahm.library;

import android.os.Build;

public class EasyProtectorLib {
    /**
     * True when the build properties name an emulator image (generic/sdk builds, goldfish, ranchu or
     * vbox hardware, Genymotion).
     */
    public static boolean checkIsRunningInEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || Build.PRODUCT.startsWith("sdk")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.HARDWARE.contains("vbox86");
    }

    /**
     * True when the Xposed bridge class can be loaded in this process.
     */
    public static boolean checkIsXposedExist() {
        try {
            ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedBridge");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
