// Stand-in for the TMSDK coin module: the SDK's application context, set by ShanHuAD.init.
package com.tmsdk.module.coin;

import android.content.Context;

public class TMSDKContext {
    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return context;
    }
}
