// Stand-in for the discovery (com.tencent.qqpim.discovery) ad SDK: the SDK singleton; reports are logged.
package com.tencent.qqpim.discovery;

import android.util.Log;

import com.tencent.qqpim.discovery.internal.protocol.GDTSDKReportItem;

public class DiscoverySdk {
    private static final DiscoverySdk INSTANCE = new DiscoverySdk();

    public static DiscoverySdk getInstance() {
        return INSTANCE;
    }

    public void reportGDTSDK(GDTSDKReportItem item) {
        Log.d("DiscoverySdk", "reportGDTSDK position=" + item.positionId + " gdt=" + item.gdtPositionId + " state=" + item.reportState
                + " success=" + item.isSuccess + " ecpm=" + item.ecpm + " err=" + item.errMsg);
    }
}
