/*
 * Downloads an ad's APK with resume support and shows its progress in a notification.
 * setAdMetaInfo must be called first because it supplies the URL, package name and title.
 * startDownloadApp records the URL in an app-wide set. On its first call it derives the file name
 * from the URL's md5, reads the saved total and finished sizes from a .cfg file, and builds the
 * notification. It then starts a worker thread that issues a ranged GET, appends into a .tmp file,
 * saves the sizes after every chunk, and renames the finished file to .apk. The worker reports
 * through mHandler with what codes 3 (failure), 4 (progress) and 5 (done). That handler updates
 * the listener, notification, toast and task database, then starts the install. Failed attempts go
 * through reDownload, which limits retries.
 */
package com.lannonor.kandian.dowanload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.lannonor.kandian.R;
import com.lannonor.kandian.application.MyApplication;
import com.lannonor.kandian.dao.TaskDBUtils;
import com.lannonor.kandian.notify.NotificationUtils;
import com.lannonor.kandian.utils.ConfigUtils;
import com.lannonor.kandian.utils.Constants;
import com.lannonor.kandian.utils.DLog;
import com.lannonor.kandian.utils.HASH;
import com.lannonor.kandian.utils.PackageUtils;
import com.lannonor.kandian.utils.ToastUtils;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载工具类，断点续传，通知栏下载进度通知
 */

public class AppDownloadUtils {

    private static String TAG = "AppDownloadUtils";

    private static final String CFG = ".cfg";
    private static final String TMP = ".tmp";

    private DownloadListener downloadListener;

    public Context mContext;
    private NotificationCompat.Builder builder;
    private NotificationManager nm;
    /**
     * Replaced with a time-based id in createNotify().
     */
    private int notifyId = 2015;
    /**
     * Expected full length of the file. It can be -1 when the server sends no Content-Length.
     */
    private long totalSize = 0;
    /**
     * Bytes already written to the .tmp file. It is persisted with totalSize in the .cfg file and
     * used both as the Range start and as the seek offset.
     */
    private long finishedSize = 0;

    private String savePath;
    private String downloadurl;
    private String fileName;
    private String packageName;
    /**
     * Retry budget for the whole instance. It is decremented by reDownload and never reset, so at
     * most three restarts happen in total.
     */
    private int continueCount = 3;
    private AdMetaInfo adMetaInfo;
    /**
     * Set once the first startDownloadApp call has done its setup, so that retries skip it.
     */
    private boolean init;
    private Bitmap appIcon;
    private String appName;

    public AppDownloadUtils(Context context) {
        this.mContext = context;
    }

    /**
     * The notification id is the second half of the current millisecond string. For example,
     * "1234567890123" has length 13, so substring(6) gives "7890123", which parses to 7890123 and
     * fits in an int. The small icon is the launcher icon, and the large icon falls back to the
     * ic_task_coin bitmap when no appIcon is set.
     */
    public void createNotify() {
        String id = System.currentTimeMillis() + "";
        notifyId = Integer.parseInt(id.substring(id.length() / 2, id.length()));
        nm = NotificationUtils.getInstance(mContext).getNotificationManager();
        builder = NotificationUtils.getInstance(mContext).getNotificationBuilder();
        builder.setSmallIcon(R.mipmap.ic_launcher);
        if (appIcon == null)
            appIcon = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.ic_task_coin)).getBitmap();
        builder.setLargeIcon(appIcon);
        builder.setContentTitle(appName);
        builder.setContentText("0%");
        builder.setProgress(100, 0, false);
        builder.setOngoing(true);
        // The flags are set on the built Notification itself, making it non-clearable and ongoing.
        // The content intent is an empty Intent.
        nf = builder.build();
        nf.flags = Notification.FLAG_NO_CLEAR;// 不能删除
        nf.flags |= Notification.FLAG_ONGOING_EVENT;// 设置为正在运行中通知
        nf.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        nf.icon = android.R.drawable.stat_sys_download;
        nf.contentIntent = PendingIntent.getActivity(mContext, 0, new Intent(), 0);
    }


    /**
     * Writes the long as 8 bytes, lowest byte first. readLong reverses this.
     */
    static void writeLong(OutputStream out, long value) throws IOException {
        out.write((byte) (value >>> 0));
        out.write((byte) (value >>> 8));
        out.write((byte) (value >>> 16));
        out.write((byte) (value >>> 24));
        out.write((byte) (value >>> 32));
        out.write((byte) (value >>> 40));
        out.write((byte) (value >>> 48));
        out.write((byte) (value >>> 56));
    }

    private Notification nf;

    /**
     * Rebuilds a little-endian long from 8 bytes. Each byte is 0–255, so the terms can't overlap.
     * For example, bytes 2,1,0,0,0,0,0,0 give 2 + (1<<8) = 258.
     */
    static long readLong(InputStream in) throws IOException {
        return (((long) read(in)) << 0) +
                (((long) read(in)) << 8) +
                (((long) read(in)) << 16) +
                (((long) read(in)) << 24) +
                (((long) read(in)) << 32) +
                (((long) read(in)) << 40) +
                (((long) read(in)) << 48) +
                (((long) read(in)) << 56);
    }

    /**
     * End of stream throws EOFException instead of returning -1. This way a .cfg shorter than 8
     * bytes per value fails rather than yielding a wrong size.
     */
    private static int read(InputStream in) throws IOException {
        int b = in.read();
        if (b == -1) {
            throw new EOFException();
        }
        return b;
    }

    public void setAdMetaInfo(AdMetaInfo adMetaInfo) {
        this.adMetaInfo = adMetaInfo;
        // adMetaInfo must not be null and must carry a display model, because both are
        // dereferenced here.
        this.packageName = adMetaInfo.getAdDisplayModel().packageName;
        this.downloadurl = adMetaInfo.getAdDisplayModel().appDownloadUrl;
        this.appName = adMetaInfo.title;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * A missing .cfg leaves both sizes unchanged. If the second value can't be read, totalSize is
     * already updated while finishedSize is not.
     */
    private void readConfig() {
        File file = new File(savePath, fileName + CFG);
        if (!file.exists() || !file.isFile()) {
            return;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            totalSize = readLong(is);
            finishedSize = readLong(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Rewrites the whole .cfg as 16 bytes each time: totalSize followed by finishedSize.
     */
    private void writeConfig() {
        File file = new File(savePath, fileName + CFG);
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            writeLong(os, totalSize);
            writeLong(os, finishedSize);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void startDownloadApp() {
        DLog.i(TAG, "startDownloadApp: " + downloadurl);
        // Runs on every call, including retries. addUrl skips duplicates, so the set holds each
        // URL once.
        addUrl(downloadurl);
        if (!init) {
            savePath = Constants.DOWNLOAD_PATH;
            if (!new File(savePath).exists()) {
                new File(savePath).mkdirs();
            }
            // The .apk, .tmp and .cfg names all share this md5 base, so one URL always maps to the
            // same files.
            fileName = HASH.md5sum(downloadurl) + ".apk";
            readConfig();
            init = true;
            createNotify();

            // This callback runs on the caller's thread, unlike the others, which come through
            // mHandler.
            if (downloadListener != null) {
                downloadListener.onDownloadStart(adMetaInfo);
            }
        }

        new Thread(new Runnable() {
            public void run() {
                // A null connection counts as a failed attempt and goes to the retry path.
                HttpURLConnection con = getHttpURLConnection();
                if (con == null) {
                    reDownload();
                    return;
                }

                // If getResponseCode throws, the status stays 0. That falls into the non-2xx/3xx
                // branch and is retried like any other failed response.
                int statusCode = 0;
                try {
                    statusCode = con.getResponseCode();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (statusCode >= 200 && statusCode < 400) {
                    // This is the length of this response only. With a Range header, it is just
                    // the remaining part.
                    long contentLength = Build.VERSION.SDK_INT >= 24 ? con.getContentLengthLong() : con.getContentLength();

                    File apkFile = new File(savePath, fileName);
                    File tmpFile = new File(savePath, fileName + TMP);

                    // If an .apk already exists with exactly the response length, it is reported
                    // as done at once. Otherwise the .apk and any .tmp are renamed, deleted, the
                    // sizes are reset and the download restarts from zero.
                    if (apkFile.exists()) {
                        if (apkFile.length() == contentLength) {
                            con.disconnect();
                            Message msg = new Message();
                            msg.what = 5;
                            msg.obj = apkFile.getAbsolutePath();
                            mHandler.sendMessage(msg);
                            return;
                        } else {
                            File delFile = new File(apkFile.getAbsolutePath() + System.currentTimeMillis());
                            apkFile.renameTo(delFile);
                            delFile.delete();
                            if (tmpFile.exists()) {
                                delFile = new File(tmpFile.getAbsolutePath() + System.currentTimeMillis());
                                tmpFile.renameTo(delFile);
                                delFile.delete();
                            }
                            con.disconnect();
                            finishedSize = totalSize = 0;
                            writeConfig();
                            reDownload();
                            return;
                        }
                    } else {
                        // With no saved progress, this response defines the full size.
                        if (finishedSize == 0 || totalSize == 0) {
                            totalSize = contentLength;
                        } else {
                            // A resumed response must cover exactly the rest. For example, total
                            // 10000 and finished 4000 need a 6000-byte response. If the server
                            // ignores Range and sends all 10000, the sum is 14000, so the state is
                            // reset, the .tmp is removed and the download is retried.
                            if (contentLength + finishedSize != totalSize) {
                                finishedSize = totalSize = 0;
                                writeConfig();
                                if (tmpFile.exists()) { //断点续传文件和CFG不一致
                                    File delFile = new File(tmpFile.getAbsolutePath() + System.currentTimeMillis());
                                    tmpFile.renameTo(delFile);
                                    delFile.delete();
                                }
                                con.disconnect();
                                reDownload();
                                return;
                            }
                        }
                    }

                    InputStream inputStream = null;
                    RandomAccessFile saveFile = null;
                    try {
                        inputStream = con.getInputStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (inputStream != null) {
                        try {
                            saveFile = new RandomAccessFile(tmpFile, "rw");
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        // If the .tmp can't be opened, the download fails outright instead of
                        // being retried.
                        if (saveFile == null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            con.disconnect();
                            mHandler.sendEmptyMessage(3);
                            return;
                        }

                        long tmpLength = 0;
                        try {
                            tmpLength = saveFile.length();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The .cfg claims more bytes than the .tmp actually holds, so resuming
                        // would leave a gap. Everything is reset and the download starts over.
                        if (finishedSize > tmpLength) {
                            finishedSize = totalSize = 0;
                            writeConfig();
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            con.disconnect();
                            try {
                                saveFile.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if (tmpFile.exists()) {//断点续传文件和CFG不一致
                                File delFile = new File(tmpFile.getAbsolutePath() + System.currentTimeMillis());
                                tmpFile.renameTo(delFile);
                                delFile.delete();
                            }

                            reDownload();
                            return;
                        }

                        // A fresh download reports 0% first so the listener and notification start
                        // from zero.
                        if (finishedSize == 0) {
                            Message msg = new Message();
                            msg.obj = 0;
                            msg.what = 4;
                            mHandler.sendMessage(msg);
                        }

                        long lastProgress = 0;

                        int len = 0;
                        byte[] buffer = new byte[8192];
                        try {
                            // Positions writes right after the bytes already saved, so the resumed
                            // data is appended in place.
                            saveFile.seek(finishedSize);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            // Each chunk of up to 8192 bytes is written, counted and saved to .cfg
                            // before the next read. An interruption therefore loses at most the
                            // chunk in flight.
                            while ((len = inputStream.read(buffer)) != -1) {

                                saveFile.write(buffer, 0, len);
                                finishedSize += len;
                                writeConfig();

                                int progress = (int) (finishedSize * 100 / totalSize);
                                // Progress is sent only when it exceeds the last reported value by
                                // more than 2. Starting from 0, updates go out at 3, then 6, and
                                // so on.
                                if (progress - 2 > lastProgress) {
                                    lastProgress = progress;
                                    Message msg = new Message();
                                    msg.obj = progress;
                                    msg.what = 4;
                                    mHandler.sendMessage(msg);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                inputStream.close();
                                saveFile.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // Failure means the byte count differs from a known total. When the total
                        // is unknown (negative), it means the loop ended without reaching end of
                        // stream (len is not -1).
                        if ((finishedSize != totalSize && totalSize >= 0) || (totalSize < 0 && len != -1)) {//下载出错
                            mHandler.sendEmptyMessage(3);
                        } else {
                            // The .tmp is renamed only after a complete download, so an existing
                            // .apk implies a finished file. A failed rename is reported as a
                            // download failure.
                            if (tmpFile.renameTo(new File(savePath, fileName))) {
                                Message msg = new Message();
                                msg.what = 5;
                                msg.obj = new File(savePath, fileName).getAbsolutePath();
                                mHandler.sendMessage(msg);
                            } else {
                                mHandler.sendEmptyMessage(3);
                            }
                        }
                    } else {
                        con.disconnect();
                        reDownload();
                        return;
                    }
                } else { //请求失败
                    // 416 means the Range start is past the file's end. The saved sizes and the
                    // .tmp are cleared so that the retry starts from byte 0.
                    if (statusCode == 416) { //断点超出文件长度，从头下载
                        finishedSize = totalSize = 0;
                        writeConfig();
                        new File(savePath, fileName + TMP).delete();
                    }
                    con.disconnect();
                    reDownload();
                    return;
                }
                // Reached only after the copy branch, which has no early return of its own.
                con.disconnect();
            }
        }).start();
    }

    /**
     * Sleeps 500 ms on the worker thread, then either starts a new attempt on a new thread or,
     * once the three retries are used up, reports failure.
     */
    private void reDownload() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (continueCount > 0) {
            continueCount--;
            startDownloadApp();
        } else {
            mHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Returns null only if opening the URL throws before the connection object exists.
     */
    private HttpURLConnection getHttpURLConnection() {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(downloadurl).openConnection();
            con.setConnectTimeout(5000);
            con.setRequestMethod("GET");
            con.setDoInput(true);
            con.setInstanceFollowRedirects(true);
            if (finishedSize > 0) {
                // Asks for bytes from finishedSize to the end. For example, "bytes=4000-" after
                // 4000 saved bytes.
                con.setRequestProperty("RANGE", "bytes=" + finishedSize + "-");
            }
            con.setRequestProperty("User-Agent", "AnyDownloader");
            // Connect timeout is 5 s and read timeout is 30 s. A read timeout surfaces as an
            // IOException inside the copy loop.
            con.setReadTimeout(30000);
            con.setUseCaches(false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return con;
    }

    /**
     * Created with no looper argument, so it runs on the thread that constructed this object. All
     * listener, notification and toast work from the worker thread is funnelled through here.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 3: //下载失败
                    // Clears the URL from the app-wide set so isDownloading returns false again.
                    // It also drops the notification and removes the task row for this package.
                    removeUrl(downloadurl);
                    if (downloadListener != null) {
                        downloadListener.onDownloadFail(adMetaInfo);
                    }
                    if (nf != null && builder != null) {
                        nm.cancel(notifyId);
                        builder = null;
                        nf = null;
                    }
                    ToastUtils.show(mContext, appName + mContext.getResources().getString(R.string.download_error));
                    TaskDBUtils.deleteTask(mContext, packageName);
                    break;
                case 4:
                    // obj always holds a boxed Integer percentage here.
                    int progress = (int) msg.obj;
                    DLog.i(TAG, "download process : " + progress + "%");
                    if (downloadListener != null) {
                        downloadListener.onDownloadProgress(adMetaInfo, progress);
                    }
                    if (builder != null) {
                        builder.setContentText(progress + "%");
                        builder.setProgress(100, progress, false);
                        nf = builder.build();
                        // The notification is rebuilt and reposted under the same id so that it
                        // updates in place.
                        nm.notify(notifyId, nf);
                    }
                    break;
                case 5:
                    String filePath = (String) msg.obj;
                    removeUrl(downloadurl);
                    if (downloadListener != null) {
                        downloadListener.onDownloaded(adMetaInfo, filePath);
                    }
                    // The .cfg is removed on success so a later download of the same URL starts
                    // with no saved sizes.
                    File cfg = new File(savePath, fileName + CFG);
                    if (cfg.exists()) {
                        File delFile = new File(cfg.getAbsolutePath() + System.currentTimeMillis());
                        cfg.renameTo(delFile);
                        delFile.delete();
                    }

                    if (downloadListener != null) {
                        downloadListener.onInstallStart(adMetaInfo);
                    }
                    // Installation starts from the handler thread after onDownloaded and
                    // onInstallStart have been delivered.
                    installApk(mContext, packageName, filePath);
                    if (builder != null && nf != null) {
                        nm.cancel(notifyId);
                        builder = null;
                        nf = null;
                    }
                    break;
            }
        }
    };

    /**
     * Checks the app-wide URL set, which is shared by every instance. An empty or null URL counts
     * as not downloading.
     */
    public static boolean isDownloading(String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return false;
        }
        return MyApplication.getInstance().getDownloadUrls().contains(downloadUrl);
    }

    public static void removeUrl(String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        MyApplication.getInstance().getDownloadUrls().remove(downloadUrl);
    }

    public static void addUrl(String downloadUrl) {
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        if (!MyApplication.getInstance().getDownloadUrls().contains(downloadUrl))
            MyApplication.getInstance().getDownloadUrls().add(downloadUrl);
    }

    /**
     * Looks for the .apk name that startDownloadApp uses, joined to DOWNLOAD_PATH by plain
     * concatenation. Because the .apk only appears after a complete download or rename, its
     * presence means a finished file.
     */
    public static boolean isDownloaded(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String apkFilePath = Constants.DOWNLOAD_PATH + HASH.md5sum(url) + ".apk";
        if (new File(apkFilePath).exists()) {
            return true;
        }
        return false;
    }

    public static void installApk(Context context, String packageName, String filePath) {
        // Stores the path under the key packageName + "_filePath" before handing the file to the
        // installer.
        ConfigUtils.setString(context, packageName + "_filePath", filePath);
        PackageUtils.installApp(context, filePath);
    }

    /**
     * Except onDownloadStart, these callbacks arrive through mHandler on the thread that created
     * the AppDownloadUtils.
     */
    public interface DownloadListener {
        void onDownloadFail(AdMetaInfo adMetaInfo);

        void onDownloadProgress(AdMetaInfo adMetaInfo, int progress);

        void onDownloaded(AdMetaInfo adMetaInfo, String filePath);

        void onDownloadStart(AdMetaInfo adMetaInfo);

        void onInstallStart(AdMetaInfo adMetaInfo);
    }
}
