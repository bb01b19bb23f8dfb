/*
 * Forwards ad-app conversion events to ShanHuAD.reportAppEvent, with one fixed event name per
 * method. The download-finished event carries the file path, appended after a space in the same
 * string.
 */
package com.lannonor.kandian.ads;

import com.tencent.ep.shanhuad.adpublic.ShanHuAD;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

/**
 * 把广告应用的下载、安装、激活转化上报给珊瑚广告SDK
 */
public class DownloadReportProxy {

    public static void reportStartDownload(AdMetaInfo adMetaInfo) {
        ShanHuAD.reportAppEvent(adMetaInfo, "download_start");
    }

    public static void reportDownloadFinish(AdMetaInfo adMetaInfo, String filePath) {
        ShanHuAD.reportAppEvent(adMetaInfo, "download_finish " + filePath);
    }

    public static void reportInstalled(AdMetaInfo adMetaInfo) {
        ShanHuAD.reportAppEvent(adMetaInfo, "installed");
    }

    public static void reportActive(AdMetaInfo adMetaInfo) {
        ShanHuAD.reportAppEvent(adMetaInfo, "active");
    }
}
