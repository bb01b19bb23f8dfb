/*
 * Downloads an update APK on a background thread and relays progress, success and failure to a
 * listener through a main-looper Handler. Callers set the URL, and optionally the listener, before
 * calling startDownloadApp; the thread reads downloadurl only when it runs. Bytes stream into a
 * .tmp file under Constants.DOWNLOAD_PATH. That file is renamed to the final .apk only after a
 * complete read, and the Handler then passes the path to PackageUtils.installApp.
 */
package com.lannonor.kandian.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lannonor.kandian.web.RequestConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 升级包下载：进度、完成和失败都回调在主线程，下载完成后交给系统安装
 */
public class AppUpdateDownloadUtils {

    private Context mContext;
    private String downloadurl;
    private UpdateDownloadListener updateDownloadListener;

    public AppUpdateDownloadUtils(Context mContext) {
        this.mContext = mContext;
    }

    public void setUpdateDownloadListener(UpdateDownloadListener updateDownloadListener) {
        this.updateDownloadListener = updateDownloadListener;
    }

    public void setDownloadurl(String downloadurl) {
        this.downloadurl = downloadurl;
    }

    public void startDownloadApp() {
        DLog.i("AppUpdateDownloadUtils", "startDownloadApp: " + downloadurl);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(Constants.DOWNLOAD_PATH);
                dir.mkdirs();
                // The file name is the MD5 of the URL, so the same URL always maps to the same
                // .apk name.
                File apkFile = new File(dir, HASH.md5sum(downloadurl) + ".apk");
                File tmpFile = new File(dir, apkFile.getName() + ".tmp");
                HttpURLConnection con = null;
                try {
                    con = (HttpURLConnection) new URL(RequestConstants.url(downloadurl)).openConnection();
                    con.setConnectTimeout(10000);
                    con.setReadTimeout(30000);
                    if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new Exception("download response " + con.getResponseCode());
                    }
                    // getContentLength returns -1 when the server sends no length; progress then
                    // stays 0 and the size check after the loop is skipped.
                    long total = con.getContentLength();
                    long finished = 0;
                    int last = -1;
                    InputStream in = con.getInputStream();
                    OutputStream out = new FileOutputStream(tmpFile);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        finished += len;
                        // Long arithmetic avoids overflow; for example, total 2,000,000 and
                        // finished 1,010,000 gives 1,010,000*100/2,000,000 = 50.
                        int progress = total > 0 ? (int) (finished * 100 / total) : 0;
                        // A message is posted only when the whole percent changes, so a known
                        // length yields at most 101 progress messages.
                        if (progress != last) {
                            last = progress;
                            mHandler.obtainMessage(0, progress, 0).sendToTarget();
                        }
                    }
                    out.close();
                    in.close();
                    // A short read against a known length and a failed rename both count as
                    // failure, so no partial file is left under the final .apk name.
                    if ((total > 0 && finished != total) || !tmpFile.renameTo(apkFile)) {
                        throw new Exception("download incomplete");
                    }
                    mHandler.obtainMessage(1, apkFile.getAbsolutePath()).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure removes the partial file before posting the error message.
                    tmpFile.delete();
                    mHandler.sendEmptyMessage(2);
                } finally {
                    if (con != null) {
                        con.disconnect();
                    }
                }
            }
        }).start();
    }

    /**
     * Bound to the main looper, so callbacks and installApp run on the UI thread whichever thread
     * built this object; what 0 carries progress in arg1, 1 carries the APK path in obj, and 2
     * signals failure.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (updateDownloadListener != null) {
                        updateDownloadListener.progress(msg.arg1);
                    }
                    break;
                case 1:
                    if (updateDownloadListener != null) {
                        updateDownloadListener.onDownloaded();
                    }
                    PackageUtils.installApp(mContext, (String) msg.obj);
                    break;
                case 2:
                    if (updateDownloadListener != null) {
                        updateDownloadListener.onError();
                    }
                    break;
            }
        }
    };

    public interface UpdateDownloadListener {
        void onError();

        void progress(int progress);

        void onDownloaded();
    }
}
