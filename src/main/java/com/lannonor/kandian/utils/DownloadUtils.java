/*
 * Downloads one URL into a file under savePath and can resume after a failure. startDownload
 * checks savePath and resolves fileName on its first call only, loads the saved counts, then runs
 * the HTTP transfer on a new thread. That thread writes into a ".tmp" file and records the total
 * and finished byte counts in a ".cfg" file after every chunk. A Range header resumes from
 * finishedSize, and any disagreement between the response length, the saved counts and the tmp
 * file length clears the state and starts over. Failures go through reDownload, which retries
 * while continueCount lasts, and outcomes reach the DownloadListener as mHandler messages: 3 for
 * error or cancel, 4 for progress, 5 for success.
 */
package com.lannonor.kandian.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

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

public class DownloadUtils {
    /**
     * Expected full size in bytes. A fresh download takes it from the response length, which can
     * be -1 when unknown; it is saved in the cfg file and set to 0 on every reset.
     */
    private long totalSize = 0;
    /**
     * Bytes already written to the tmp file; it is also the start offset of the Range header on
     * the next request.
     */
    private long finishedSize = 0;
    /**
     * cancel writes this flag from the caller's thread while the worker and the handler read it,
     * so volatile makes the change visible across those threads.
     */
    private volatile boolean stop;

    private static final String TMP = ".tmp";
    private static final String CFG = ".cfg";

    private String downloadurl, fileName;
    private String savePath;

    /**
     * Set once the first startDownload has checked savePath, resolved fileName and loaded the cfg
     * file; later calls and retries skip that block and keep the counts held in memory.
     */
    private boolean init;
    /**
     * Remaining automatic retries; reDownload decrements it and nothing restores it, so the budget
     * is shared across all later calls.
     */
    private int continueCount;
    private boolean createMediaFolder = true;

    private DownloadUtils.DownloadListener downloadListener;

    public Context mContext;

    /**
     * A no-argument Handler binds to the looper of the thread that constructs this object, so
     * listener callbacks run there while workers only post messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // One message covers both endings; the stop flag at the moment of handling decides
                // whether the listener sees onCancel or onError.
                case 3:
                    if (downloadListener != null) {
                        if (stop) {
                            downloadListener.onCancel();
                        } else {
                            downloadListener.onError();
                        }
                    }
                    break;
                case 4:
                    // The worker boxes the int percent into msg.obj, so the unboxing cast matches
                    // what is sent.
                    int percent = (Integer) msg.obj;
                    DLog.i("DownloadUtils", "download process: " + percent + "%");
                    if (downloadListener != null) {
                        downloadListener.progress(percent);
                    }
                    break;
                case 5:
                    String filePath = (String) msg.obj;
                    DLog.i("DownloadUtils", "download succeed: " + filePath);
                    if (downloadListener != null) {
                        downloadListener.onDownloaded(filePath);
                    }

                    // Once the file is complete the saved counts are deleted; the in-memory counts
                    // are left unchanged.
                    File cfgConfigFile = new File(savePath, fileName + CFG);
                    if (cfgConfigFile.exists())
                        cfgConfigFile.delete();
            }
        }

    };

    public DownloadUtils(Context context) {
        this.mContext = context;

    }

    public void setDownloadurl(String mDownloadurl) {
        this.downloadurl = mDownloadurl;
    }

    public void setFileName(String mFileName) {
        this.fileName = mFileName;
    }

    public void setSavePath(String mSavePath) {
        this.savePath = mSavePath;
    }

    public void setContinueCount(int count) {
        this.continueCount = count;
    }

    public void setDownloadListener(DownloadUtils.DownloadListener mDownloadListener) {
        this.downloadListener = mDownloadListener;
    }

    // Little-endian: lowest byte first
    static void writeLong(OutputStream out, long v) throws IOException {
        // Each write keeps only the low 8 bits of the shifted value, so 258 is written as 2, then
        // 1, then six zero bytes.
        out.write((byte) (v >>> (0 * 8)));
        out.write((byte) (v >>> (1 * 8)));
        out.write((byte) (v >>> (2 * 8)));
        out.write((byte) (v >>> (3 * 8)));
        out.write((byte) (v >>> (4 * 8)));
        out.write((byte) (v >>> (5 * 8)));
        out.write((byte) (v >>> (6 * 8)));
        out.write((byte) (v >>> (7 * 8)));
    }

    /**
     * Reverses writeLong: the first byte read is the lowest. The shifted parts occupy separate
     * bits, so adding them is the same as or-ing them.
     */
    static long readLong(InputStream in) throws IOException {
        int b1 = read(in);
        int b2 = read(in);
        int b3 = read(in);
        int b4 = read(in);
        int b5 = read(in);
        int b6 = read(in);
        int b7 = read(in);
        int b8 = read(in);
        return (((long) b1) << (0 * 8)) + (((long) b2) << (1 * 8)) + (((long) b3) << (2 * 8))
                + (((long) b4) << (3 * 8)) + (((long) b5) << (4 * 8)) + (((long) b6) << (5 * 8))
                + (((long) b7) << (6 * 8)) + (((long) b8) << (7 * 8));
    }

    /**
     * Turns end of stream into EOFException, so a short file fails instead of mixing -1 into the
     * assembled long.
     */
    private static int read(InputStream in) throws IOException {
        int b = in.read();
        if (b == -1) {
            throw new EOFException();
        } else {
            return b;
        }
    }

    /**
     * Loads totalSize and then finishedSize from the cfg file; if the file is absent, both fields
     * keep their current values and errors are only printed.
     */
    private void readConfig() {
        File file = new File(savePath, fileName + CFG);
        if (file.exists() && file.isFile()) {
            FileInputStream fileInputStream = null;

            try {
                fileInputStream = new FileInputStream(file);
                this.totalSize = readLong(fileInputStream);
                // With 8 to 15 bytes in the file, totalSize has already been replaced when this
                // second read throws, and finishedSize keeps its old value.
                this.finishedSize = readLong(fileInputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Replaces the cfg file with exactly sixteen bytes, totalSize then finishedSize, each in
     * writeLong's byte order; errors are only printed.
     */
    private void writeConfig() {
        File file = new File(savePath, fileName + CFG);
        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = new FileOutputStream(file);
            writeLong(fileOutputStream, totalSize);
            writeLong(fileOutputStream, finishedSize);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Only sets the flag; the copy loop checks it once per chunk read, after the read returns. The
     * next startDownload clears it.
     */
    public void cancel() {
        this.stop = true;
    }

    public void setCreateMediaFolder(boolean createMediaFolder) {
        this.createMediaFolder = createMediaFolder;
    }

    /**
     * Returns as soon as the worker thread starts; only the savePath check on the first call
     * throws, and all network outcomes come back through mHandler.
     */
    public void startDownload() throws Exception {
        // Cleared first so that a cancel from an earlier run does not end this run or block its
        // retries.
        this.stop = false;
        if (!this.init) {
            if (TextUtils.isEmpty(this.savePath)) {
                throw new Exception("savePath is Empty");
            }

            if (this.createMediaFolder) {
                FileUtils.createMediaFolder(this.savePath);
            }

            if (TextUtils.isEmpty(this.fileName)) {
                // When no name was set, the file name is derived from the URL by HASH.md5sum and
                // kept for later retries.
                this.fileName = HASH.md5sum(this.downloadurl);
            }

            // The resume point must be loaded before the request is built, so that
            // getHttpURLConnection can add the Range header.
            this.readConfig();
            this.init = true;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = getHttpURLConnection();
                // If getResponseCode throws, the code stays 0 and falls into the failure branch
                // below, which retries.
                int responseCode = 0;
                if (conn != null) {
                    try {
                        responseCode = conn.getResponseCode();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Only codes from 200 to 399 go on to the transfer; anything else, including
                    // the 0 above, disconnects and goes to reDownload.
                    if (responseCode < HttpURLConnection.HTTP_OK
                            || responseCode >= 400) {
                        conn.disconnect();

                        // 416: requested range not satisfiable, start over
                        if (responseCode == 416) {
                            File tmpFile = new File(savePath, fileName + TMP);
                            if (tmpFile.exists()) {
                                tmpFile.delete();
                            }
                            File cfgFile = new File(savePath, fileName + CFG);
                            if (cfgFile.exists()) {
                                cfgFile.delete();
                            }
                            // With both counts at 0, the retry's request carries no Range header
                            // and starts from byte zero.
                            totalSize = 0;
                            finishedSize = 0;
                        }

                        reDownload();
                    } else {
                        // getContentLengthLong exists only from API 24; both calls give -1 when
                        // the length is unknown.
                        long fileLength = Build.VERSION.SDK_INT >= 24 ? conn.getContentLengthLong() : conn.getContentLength();
                        File downFile = new File(savePath, fileName);
                        File downTmpFile = new File(savePath, fileName + TMP);
                        // A finished file from an earlier run is reported at once only if its size
                        // equals this response's length; otherwise it and the tmp file are deleted
                        // and the download starts again from zero.
                        if(downFile.exists()){
                            if(downFile.length()==fileLength){
                                conn.disconnect();
                                Message message = new Message();
                                message.what = 5;
                                message.obj = downFile.getAbsolutePath();
                                mHandler.sendMessage(message);
                                return;
                            }else{
                                downFile.delete();
                                if(downTmpFile.exists()){
                                    downTmpFile.delete();
                                }
                                conn.disconnect();
                                totalSize = finishedSize = 0;
                                writeConfig();
                                reDownload();
                                return;
                            }
                        }


                        // A fresh start takes the response length as the total. When resuming, the
                        // saved bytes plus this response must equal the saved total; with total
                        // 1000 and finished 400 the response must be 600 long, otherwise all state
                        // is cleared and the download retries.
                        if(finishedSize==0||totalSize==0){
                            totalSize = fileLength;
                        }else{
                            if((finishedSize+fileLength)!=totalSize){
                                totalSize = finishedSize = 0;
                                writeConfig();
                                if(downTmpFile.exists()){
                                    downTmpFile.delete();
                                }
                                conn.disconnect();
                                reDownload();
                                return;
                            }
                        }

                        InputStream inputStream = null;
                        try {
                            inputStream = conn.getInputStream();
                        } catch (IOException e) {

                            e.printStackTrace();
                        }

                        // Failing to open the body counts as a network failure and is retried.
                        if (inputStream == null) {
                            conn.disconnect();
                            reDownload();

                        } else {

                            RandomAccessFile saveFile;

                            try {
                                saveFile = new RandomAccessFile(downTmpFile, "rw");
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                saveFile = null;
                            }

                            // Failing to open the tmp file is reported as an error at once,
                            // without using a retry.
                            if (saveFile == null) {
                                try {
                                    inputStream.close();
                                } catch (IOException e) {

                                    e.printStackTrace();
                                }
                                conn.disconnect();
                                mHandler.sendEmptyMessage(3);
                            } else {
                                long fileTmpLength = 0;

                                try {
                                    fileTmpLength = saveFile.length();
                                } catch (IOException e) {

                                    e.printStackTrace();
                                }

                                // The tmp file is shorter than the saved count, for example after
                                // being truncated or deleted, so the offset cannot be used;
                                // everything is cleared and retried from zero.
                                if (finishedSize > fileTmpLength) {
                                    totalSize = finishedSize = 0;
                                    writeConfig();

                                    try {

                                        inputStream.close();
                                    } catch (IOException e) {

                                        e.printStackTrace();
                                    }
                                    conn.disconnect();


                                    try {
                                        saveFile.close();
                                    } catch (IOException e) {

                                        e.printStackTrace();
                                    }

                                    if (downTmpFile.exists()) {
                                        downTmpFile.delete();
                                    }
                                    reDownload();
                                } else {

                                    // A fresh start reports 0% before the first chunk arrives.
                                    if (finishedSize == 0) {
                                        final Message message = new Message();
                                        message.obj = 0;
                                        message.what = 4;
                                        mHandler.sendMessage(message);
                                    }

                                    byte buffer[] = new byte[8192];
                                    int length = 0;
                                    try {
                                        // Writing resumes at finishedSize, so any bytes the tmp
                                        // file holds past the saved count are overwritten.
                                        saveFile.seek(finishedSize);
                                    } catch (IOException e) {

                                        e.printStackTrace();
                                    }
                                    long lastPercent = 0;
                                    try {

                                        // stop is checked only after a read returns, so a cancel
                                        // can wait up to the 30 s read timeout, and the bytes of
                                        // that last read are dropped.
                                        while ((length = inputStream.read(buffer)) != -1) {
                                            if (stop) {
                                                break;
                                            }
                                            saveFile.write(buffer, 0, length);
                                            finishedSize += length;
                                            writeConfig();

                                            // Whole-number share of the total; for example, 2500
                                            // finished of 10000 gives 25.
                                            final int percent = (int) (finishedSize * 100 / totalSize);

                                            // A message goes out only when the percent is at least
                                            // 2 above the last one sent; after 10 is reported, the
                                            // next report is 12 or more.
                                            if (percent - 1 > lastPercent) {
                                                lastPercent = percent;
                                                Message message = new Message();
                                                message.obj = percent;
                                                message.what = 4;
                                                mHandler.sendMessage(message);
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

                                    // A negative total means the length was unknown, so only
                                    // reaching end of stream counts as complete.
                                    if (finishedSize == totalSize || totalSize < 0 && length == -1) {

                                        // The rename is the step that makes the file final; if it
                                        // fails, the tmp file stays and an error is reported.
                                        if (downTmpFile.renameTo(downFile)) {
                                            Message message = new Message();
                                            message.what = 5;
                                            message.obj = downFile.getAbsolutePath();
                                            mHandler.sendMessage(message);
                                        } else {
                                            mHandler.sendEmptyMessage(3);
                                        }

                                    } else {
                                        // Reached on cancel, on a read error, or when the stream
                                        // ended short; the tmp and cfg files stay so that a later
                                        // startDownload can resume.
                                        mHandler.sendEmptyMessage(3);
                                    }
                                    conn.disconnect();

                                }

                            }


                        }
                    }
                }else{
                    // No connection object at all, from a bad URL or a failed openConnection, is
                    // also retried.
                    reDownload();
                }
            }
        }).start();
    }

    /**
     * Waits 500 ms, then retries while continueCount lasts and no cancel came; otherwise failure (or
     * the cancel) is reported once. The retry runs on the current worker thread and starts a new one.
     */
    private void reDownload() {

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (continueCount > 0 && !stop) {
            continueCount--;
            try {
                // init is already true here, so the retry keeps the in-memory counts; this call
                // returns at once, and the current worker then finishes.
                startDownload();
            } catch (Exception e) {

                e.printStackTrace();
            }
        } else {
            mHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Configures the request without connecting; the connection is made at getResponseCode.
     * Returns null when the URL is malformed or openConnection throws. With 400 bytes saved, it
     * sends "bytes=400-".
     */
    private HttpURLConnection getHttpURLConnection() {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(this.downloadurl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setInstanceFollowRedirects(true);
            if (this.finishedSize > 0L) {
                conn.setRequestProperty("RANGE", "bytes=" + this.finishedSize + "-");
            }

            conn.setRequestProperty("User-Agent", "AnyDownloader");
            conn.setReadTimeout(30000);
            conn.setUseCaches(false);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return conn;
    }

    /**
     * Callbacks arrive on mHandler's thread; progress receives whole percents computed from
     * finishedSize and totalSize.
     */
    public interface DownloadListener {
        void onDownloaded(String filePath);

        void progress(int percent);

        void onCancel();

        void onError();
    }
}
