package com.lannonor.kandian.ads;

import com.tencent.ep.shanhuad.adpublic.ShanHuAD;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

/**
 * 把广告应用的下载、安装、激活转化上报给珊瑚广告SDK
 */
public class DownloadReportProxy {

    public static void reportStartDownload(AdMetaInfo adMetaInfo) {
        ShanHuAD.onAppDownloadStart(adMetaInfo);
    }

    public static void reportDownloadFinish(AdMetaInfo adMetaInfo, String filePath) {
        ShanHuAD.onAppDownloaded(adMetaInfo, filePath);
    }

    public static void reporttinstalled(AdMetaInfo adMetaInfo) {
        ShanHuAD.onAppInstalled(adMetaInfo);
    }

    public static void reportrtActive(AdMetaInfo adMetaInfo) {
        ShanHuAD.onAppActive(adMetaInfo);
    }
}
