/*
 * Bridges ad SDK callbacks to Android. Links open in an external viewer, and app ads that have
 * only a download URL start a download through AppDownloadUtils, which calls back into this same
 * object at each stage. Each stage is rebroadcast through the application context as an
 * APP_DOWNLOAD_* or APP_INSTALL_* action carrying the package name. Download start, download
 * finish, install and activation are also reported through DownloadReportProxy. Once installation
 * starts, a package receiver waits for that package to appear, then deletes the saved APK,
 * launches the app and reports it as active.
 */
package com.lannonor.kandian.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.ep.shanhuad.adpublic.H5BrowserListener;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tmsdk.module.coin.TMSDKContext;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.dowanload.AppDownloadUtils;
import com.lannonor.kandian.model.TaskInfo;
import com.lannonor.kandian.utils.ConfigUtils;
import com.lannonor.kandian.utils.DLog;
import com.lannonor.kandian.utils.PackageUtils;
import com.lannonor.kandian.utils.ToastUtils;

import java.io.File;
import java.net.URI;

public class H5Browser implements H5BrowserListener , AppDownloadUtils.DownloadListener {
    public static final String TAG = "TMSDK_H5Browser";
    /**
     * Holds the receiver from the latest listenerInstall call; the receiver is registered on the
     * application context and unregisters itself, so this field only keeps the newest reference.
     */
    private BroadcastReceiver installBroadcastReceiver;

    @Override
    public void openH5(String url) {
        DLog.d(TAG,"H5Impl openH5");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        TMSDKContext.getApplicationContext().startActivity(intent);
    }

    @Override
    public void openAppDetailPage(AdMetaInfo adMetaInfo) {
        DLog.d(TAG,"H5Impl openAppDetailPage: "+adMetaInfo.title+"|jumpUrl="+adMetaInfo.getAdDisplayModel().jumpUrl+"|downloadUrl="+adMetaInfo.getAdDisplayModel().appDownloadUrl);
        String jumpUrl=adMetaInfo.getAdDisplayModel().jumpUrl;
        // A download is chosen only when there is no jump URL and a download URL exists. A
        // non-empty jump URL always wins. With neither URL, control falls to the second empty
        // check and the method returns without doing anything.
        if (TextUtils.isEmpty(jumpUrl)) {
            if (adMetaInfo.getAdDisplayModel().appDownloadUrl!=null){
                downloadApp(adMetaInfo);
                return;
            }
        }
        if (TextUtils.isEmpty(jumpUrl))return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(jumpUrl));
        TMSDKContext.getApplicationContext().startActivity(intent);
    }

    public void downloadApp(AdMetaInfo adMetaInfo) {

        // The download task entry must exist and its count must be below its max. For example,
        // count 3 with max 3 goes to the else branch and shows the daily-limit toast.
        TaskInfo taskInfo = MyApplication.getInstance().getTaskInfoMaps().get(TaskInfo.task_download_cpd);
        if (taskInfo != null && taskInfo.count<taskInfo.max)  {

            // A URL already in the application's download set means this same ad is still
            // downloading.
            if(MyApplication.getInstance().getDownloadUrls().contains(adMetaInfo.getAdDisplayModel().appDownloadUrl)) {
                ToastUtils.show(TMSDKContext.getApplicationContext(), "下载中，请稍候再试");
                return;
            }

            // Any other pending URL blocks a new download, so at most one download is started from
            // here at a time.
            if(MyApplication.getInstance().getDownloadUrls().size()>0) {
                ToastUtils.show(TMSDKContext.getApplicationContext(), "请完成上一个任务再继续");
                return;
            }

            // A fresh helper is created per download; passing this as its listener routes every
            // later stage back into the callbacks below.
            AppDownloadUtils appDownloadUtils = new AppDownloadUtils(TMSDKContext.getApplicationContext());

            appDownloadUtils.setAdMetaInfo(adMetaInfo);
            appDownloadUtils.setDownloadListener(this);
            appDownloadUtils.startDownloadApp();


        }else{
            ToastUtils.show(TMSDKContext.getApplicationContext(), "今日体验次数已用完");

        }
    }

    @Override
    public void onDownloadFail(AdMetaInfo adMetaInfo) {
        DLog.d(TAG, "下载失败："+adMetaInfo.title);
        Intent intent = new Intent("APP_DOWNLOAD_FAIL");
        intent.putExtra("packageName",adMetaInfo.getAdDisplayModel().packageName);
        TMSDKContext.getApplicationContext().sendBroadcast(intent);


    }

    @Override
    public void onDownloadProgress(AdMetaInfo adMetaInfo, int downloadPercent) {

        // Progress is forwarded unchanged under the progress extra, keyed to the ad's package name
        // like the other broadcasts.
        Intent intent = new Intent("APP_DOWNLOAD_PROGRESS");
        intent.putExtra("packageName", adMetaInfo.getAdDisplayModel().packageName);
        intent.putExtra("progress", downloadPercent);
        TMSDKContext.getApplicationContext().sendBroadcast(intent);
    }

    @Override
    public void onDownloadStart(AdMetaInfo adMetaInfo) {


        DLog.d(TAG, "开始下载上报："+adMetaInfo.title);
        // The start report is sent before the broadcast, so receivers of APP_DOWNLOAD_START see an
        // already reported download.
        DownloadReportProxy.reportStartDownload(adMetaInfo);


        Intent intent = new Intent("APP_DOWNLOAD_START");
        intent.putExtra("packageName", adMetaInfo.getAdDisplayModel().packageName);
        TMSDKContext.getApplicationContext().sendBroadcast(intent);
    }

    @Override
    public void onInstallStart(AdMetaInfo adMetaInfo) {


        DLog.d(TAG, "开始安装上报："+adMetaInfo.title);

        Intent intent = new Intent("APP_INSTALL_START");
        intent.putExtra("packageName", adMetaInfo.getAdDisplayModel().packageName);
        TMSDKContext.getApplicationContext().sendBroadcast(intent);

        // The install receiver is registered only here, so an install that completes without
        // onInstallStart is not followed up.
        listenerInstall(adMetaInfo);

    }

    @Override
    public void onDownloaded(AdMetaInfo adMetaInfo, String filepath) {
        DownloadReportProxy.reportDownloadFinish(adMetaInfo, filepath);

        DLog.d(TAG, "下载完成上报："+adMetaInfo.title);

        Intent intent = new Intent("APP_DOWNLOAD_SUCCEED");
        intent.putExtra("packageName", adMetaInfo.getAdDisplayModel().packageName);
        TMSDKContext.getApplicationContext().sendBroadcast(intent);

    }
    /**
     * Each call replaces the stored receiver. The receiver unregisters itself on the first added
     * or replaced package broadcast that names the ad's package; other packages are passed over.
     */
    private void listenerInstall(AdMetaInfo adMetaInfo) {
        IntentFilter filter = new IntentFilter();

        filter.addAction("android.intent.action.PACKAGE_ADDED");
        filter.addAction("android.intent.action.PACKAGE_REPLACED");
        // PACKAGE_ADDED and PACKAGE_REPLACED carry a package: data URI, and a filter without this
        // scheme would not match them.
        filter.addDataScheme("package");

        installBroadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                //接收安装广播
                if (!TextUtils.equals(intent.getData().getSchemeSpecificPart(), adMetaInfo.getAdDisplayModel().packageName)) {
                    return;
                }
                // Unregistering before the reports means the reports and cleanup run once per
                // receiver, even if the package is replaced again later.
                TMSDKContext.getApplicationContext().unregisterReceiver(this);
                DownloadReportProxy.reportInstalled( adMetaInfo);
                DLog.d(TAG, "安装成功上报："+adMetaInfo.title);
                // Re-reads the package from the data string; it equals the ad package already
                // checked above.
                String packageName = URI.create(intent.getDataString()).getSchemeSpecificPart();

                // get file path from preference
                String downloadFilePath = ConfigUtils.getString(context, packageName + "_filePath");
                if (!TextUtils.isEmpty(downloadFilePath)) {
                    File file = new File(downloadFilePath);
                    if (file.exists()) {
                        // delete apk
                        file.delete();
                    }
                }
                // The stored path is removed whether or not a file was found, so a later install
                // of the same package finds no stale entry.
                ConfigUtils.remove(context, packageName + "_filePath");


                PackageUtils.openApp(context, packageName);

                DownloadReportProxy.reportActive( adMetaInfo);
                DLog.d(TAG, "安装完成激活上报："+adMetaInfo.title);

                Intent succeedIntent = new Intent("APP_INSTALL_SUCCEED");
                succeedIntent.putExtra("packageName", packageName);
                TMSDKContext.getApplicationContext().sendBroadcast(succeedIntent);

            }
        };

        // If registration throws, the error is only printed and no install follow-up happens for
        // this ad.
        try {
            TMSDKContext.getApplicationContext().registerReceiver(installBroadcastReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
