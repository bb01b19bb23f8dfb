/*
 * Base helper that starts a real-time load of native ads and reports load results to the discovery
 * SDK. loadAds keeps the request list and the NativeAdList in protected fields, so subclasses can
 * reach them once the listener fires.
 */
package braneNex;

import android.util.Log;

import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tencent.qqpim.discovery.AdListener;
import com.tencent.qqpim.discovery.AdRequestData;
import com.tencent.qqpim.discovery.DiscoverySdk;
import com.tencent.qqpim.discovery.NativeAdList;
import com.tencent.qqpim.discovery.internal.protocol.GDTSDKReportItem;

import java.util.List;

/**
 * 原生adList请求管理
 */

public class NativeAdHelper {

    protected List<AdRequestData> adRequestDataList;

    protected NativeAdList nativeAdList;

    protected AdDisplayModel model;

    protected void loadAds(List<AdRequestData> requestDataList, AdListener adListener) {
        // A null or empty list returns at once and leaves the previously stored list and
        // NativeAdList untouched.
        if (requestDataList == null || requestDataList.size() == 0) {
            return;
        }
        adRequestDataList = requestDataList;

        Log.d("sharkImplLog",requestDataList.get(0).toString());
        nativeAdList = new NativeAdList(requestDataList);
        // The listener is attached before loadRealtimeAd so the results of this load reach
        // adListener.
        nativeAdList.setAdListener(adListener);
        nativeAdList.loadRealtimeAd();
    }

    protected void reportGdtSdk(int reportState, boolean isSuccess, String errMsg,String itemId,String advertiserId,double ecpm,int position_id){
        GDTSDKReportItem gdtsdkReportItem = new GDTSDKReportItem();
        // Timestamp is in whole seconds, not milliseconds.
        gdtsdkReportItem.adPullTimestamp = System.currentTimeMillis() / 1000;
        gdtsdkReportItem.gdtPositionId = itemId;
        gdtsdkReportItem.positionId = position_id+"";
        gdtsdkReportItem.appId = advertiserId;
        gdtsdkReportItem.reportState = reportState;
        gdtsdkReportItem.isSuccess = isSuccess;
        gdtsdkReportItem.errMsg = errMsg;
        // ecpm is divided by 100 before reporting, e.g. 250 becomes 2.5.
        gdtsdkReportItem.ecpm = ecpm / 100;
        DiscoverySdk.getInstance().reportGDTSDK(gdtsdkReportItem);
    }

}
