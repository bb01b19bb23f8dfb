/*
 * Checks a server for a newer build and, when one exists, shows a tips dialog that can download
 * it. checkUpdate posts the package name, channel and the fixed local version code 100 on a worker
 * thread. On an update it stores the download URL, message text and force flag in fields, then
 * signals mHandler with what 0; in every other case it signals what 1. The handler runs on the
 * looper thread and reads those fields, so the worker writes them before sending the message. The
 * server's version code is also saved to config so that isNewVersion can answer later without a
 * request.
 */
package com.lannonor.kandian.utils;

import com.lannonor.kandian.web.RequestConstants;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.dialog.AppUpdateTipsDialog;
import com.lannonor.kandian.http.OkHttpUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class AppUpdateUtils {

    private Context mContext;
    private String updateUrl = "";
    private String content = "";
    private boolean forceUpdate = false;
    private boolean showToast;
    private AppUpdateTipsDialog appUpdateTipsDialog;

    public AppUpdateUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * showToast marks a check the user asked for: the dialog then appears even if already shown
     * once, and a toast reports that no update was found.
     */
    public void checkUpdate(final boolean showToast) {
        this.showToast = showToast;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("package_name", mContext.getPackageName());
                    map.put("channel_name", MyApplication.getInstance().getChannel());
                    map.put("version_code", 100);
                    // postForm hands back the response body directly, which is why the request
                    // runs on this worker thread and not on the caller's.
                    String res = OkHttpUtils.postForm(RequestConstants.URL_APP_UPDATE, map);
                    if (!TextUtils.isEmpty(res)) {
                        DLog.i("checkUpdate onResponse", res);
                        JSONObject json = new JSONObject(res);
                        if (json.optInt("code") == 200) {
                            int newVersion = json.optInt("version_code");
                            // Only a server version above the fixed local code 100 counts as an
                            // update; e.g. 101 proceeds, while 100 or a missing field (optInt
                            // gives 0) falls through to message 1.
                            if (newVersion > 100) {
                                updateUrl = RequestConstants.url(json.optString("download_url").replaceFirst("^http://", "https://"));
                                content = json.optString("content");
                                forceUpdate = json.optBoolean("force");
                                ConfigUtils.setInt(mContext, "new_version_code", newVersion);
                                Bundle bundle = new Bundle();
                                Message msg = new Message();
                                msg.setData(bundle);
                                msg.what = 0;
                                // The return skips the what-1 message below, so each check sends
                                // exactly one message.
                                mHandler.sendMessage(msg);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on an empty response, a non-200 code, no newer version, or any
                // exception, including a JSON parse error.
                mHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * A Handler built without a Looper argument binds to the looper of the thread that constructs
     * this object, so the dialog code runs on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    int update_tips_show_version = ConfigUtils.getInt(mContext, "update_tips_version");
                    // The tip shows when the user asked, when the update is forced, or when
                    // update_tips_version does not yet hold 100; an automatic, non-forced check
                    // stays silent once 100 is stored.
                    boolean showTips = showToast ? true : forceUpdate ? true : update_tips_show_version != 100;
                    if (showTips) {
                        // Recording 100 here is what silences later automatic, non-forced checks.
                        ConfigUtils.setInt(mContext, "update_tips_version", 100);
                        appUpdateTipsDialog = new AppUpdateTipsDialog(mContext, new AppUpdateTipsDialog.OnButtonClickListener() {
                            @Override
                            public void onUpdateClick() {
                                // Each click builds a new downloader. Progress shows the
                                // percentage on the button and disables it, an error re-enables it
                                // so the user can retry, and completion re-enables it.
                                AppUpdateDownloadUtils appUpdateDownloadUtils = new AppUpdateDownloadUtils(mContext);
                                appUpdateDownloadUtils.setUpdateDownloadListener(new AppUpdateDownloadUtils.UpdateDownloadListener() {
                                    @Override
                                    public void onError() {
                                        appUpdateTipsDialog.setButton("立即升级");
                                        appUpdateTipsDialog.setButtonEnable(true);
                                        ToastUtils.show(mContext, "下载失败,点击重试");
                                    }

                                    @Override
                                    public void progress(int progress) {
                                        appUpdateTipsDialog.setButton("下载中(" + progress + "%)");
                                        appUpdateTipsDialog.setButtonEnable(false);
                                    }

                                    @Override
                                    public void onDownloaded() {
                                        appUpdateTipsDialog.setButton("安装中");
                                        appUpdateTipsDialog.setButtonEnable(true);
                                    }
                                });
                                appUpdateDownloadUtils.setDownloadurl(updateUrl);
                                appUpdateDownloadUtils.startDownloadApp();
                            }
                        });
                        appUpdateTipsDialog.setUpdateMessage(content);
                        appUpdateTipsDialog.setForceUpdate(forceUpdate);
                        appUpdateTipsDialog.show();
                    }
                    break;
                // Nothing is shown for an automatic check, only for a user-triggered one.
                case 1:
                    if (showToast) {
                        ToastUtils.show(mContext, "已经是最新版");
                    }
                    break;
            }
        }
    };

    /**
     * Compares the version saved by checkUpdate against the same fixed code 100, so the answer
     * holds across launches until the stored value changes.
     */
    public static boolean isNewVersion(Context mContext) {
        return ConfigUtils.getInt(mContext, "new_version_code") > 100;
    }
}
