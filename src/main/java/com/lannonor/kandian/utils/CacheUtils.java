/*
 * Reports and clears two on-disk cache directories, the download path and the image cache path.
 * Sizes are summed with FileUtils and formatted by FormatUtils. Deletions run on new threads, so
 * callers return before the files are gone, and getCacheSize called right after may still count
 * them.
 */
package com.lannonor.kandian.utils;

import java.io.File;

public class CacheUtils {

    //缓存大小格式化
    public static String getCacheSize() {
        long totalLength = FileUtils.getFileSize(new File(Constants.DOWNLOAD_PATH)) + FileUtils.getFileSize(new File(Constants.IMAGECACHE_PATH));
        return FormatUtils.formatBytesInByte(totalLength);
    }

    //清除缓存
    public static void cleanCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileUtils.deleteFileByPath(Constants.DOWNLOAD_PATH);
                FileUtils.deleteFileByPath(Constants.IMAGECACHE_PATH);
            }
        }).start();
    }

    public static void autoCleanCache() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long totalLength = FileUtils.getFileSize(new File(Constants.DOWNLOAD_PATH)) + FileUtils.getFileSize(new File(Constants.IMAGECACHE_PATH));
                // The threshold is 300 × 1024 × 1024 = 314,572,800 bytes. Only a combined size at
                // or above it deletes both directories; a smaller total leaves both untouched.
                if (totalLength >= 300 * 1024 * 1024) {
                    FileUtils.deleteFileByPath(Constants.DOWNLOAD_PATH);
                    FileUtils.deleteFileByPath(Constants.IMAGECACHE_PATH);
                }
            }
        }).start();
    }
}
