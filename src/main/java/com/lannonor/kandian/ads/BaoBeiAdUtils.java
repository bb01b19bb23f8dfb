/*
 * Decides what tapping a promoted app does, and downloads and installs its package. click routes
 * to a web page, an installed app, or the download dialog. BaoBeiDialog's download button then
 * calls downloadAd, which installs the APK when the download finishes.
 */
package com.lannonor.kandian.ads;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lannonor.kandian.activity.WebViewActivity;
import com.lannonor.kandian.utils.Constants;
import com.lannonor.kandian.utils.DownloadUtils;
import com.lannonor.kandian.utils.HASH;
import com.lannonor.kandian.utils.PackageUtils;
import com.lannonor.kandian.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class BaoBeiAdUtils {


    public static List<BaoBeiAdInfo> getList(Context context) {
        List<BaoBeiAdInfo> list = new ArrayList<>();

        return list;
    }
    
    public static void showChaPing(Context context) {
    }

    /**
     * The route depends on packageName and url. With no package, the url opens in WebViewActivity.
     * If the package is installed, a non-empty url not starting with "http" opens the app through
     * that url, otherwise the app opens by package name. If the package is not installed, the
     * dialog appears only when a download link exists, and otherwise nothing happens.
     */
    public static void click(Context context, BaoBeiAdInfo baoBeiAdInfo) {
        if (TextUtils.isEmpty(baoBeiAdInfo.packageName)) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("title", baoBeiAdInfo.title);
            intent.putExtra("url", baoBeiAdInfo.url);
            context.startActivity(intent);
        } else {
            //包名不为空
            boolean isInstall = PackageUtils.isInstall(context, baoBeiAdInfo.packageName);
            if (isInstall) {
                //已安装
                if (!TextUtils.isEmpty(baoBeiAdInfo.url) && !baoBeiAdInfo.url.startsWith("http")) {
                    PackageUtils.openAppWithUrl(context, baoBeiAdInfo.url);
                } else {
                    PackageUtils.openApp(context, baoBeiAdInfo.packageName);
                }

            } else {
                //未安装
                if (!TextUtils.isEmpty(baoBeiAdInfo.download)) {
                    BaoBeiDialog.show(context, baoBeiAdInfo);
                }
            }
        }
    }

    public static void downloadAd(final Context context, BaoBeiAdInfo baoBeiAdInfo) {
        DownloadUtils downloadUtils = new DownloadUtils(context);
        downloadUtils.setDownloadurl(baoBeiAdInfo.download);
        downloadUtils.setSavePath(Constants.DOWNLOAD_PATH);
        // The file name comes from the MD5 of the download URL, so the same URL always maps to the
        // same APK name under DOWNLOAD_PATH.
        downloadUtils.setFileName(HASH.md5(baoBeiAdInfo.download) + ".apk");
        downloadUtils.setContinueCount(3);
        downloadUtils.setDownloadListener(new DownloadUtils.DownloadListener() {
            @Override
            public void progress(int percent) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onDownloaded(String filePath) {

                PackageUtils.installApp(context, filePath);
            }

            @Override
            public void onError() {

            }
        });
        // The toast appears only when startDownload returns without throwing. Exceptions are
        // printed and swallowed, so the caller gets no error.
        try {
            downloadUtils.startDownload();
            ToastUtils.show(context, baoBeiAdInfo.title + "开始下载");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
