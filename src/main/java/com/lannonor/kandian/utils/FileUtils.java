/*
 * Static file helpers that walk directories recursively to count, size and delete their contents,
 * create a folder with a ".nomedia" marker, read assets and text files, write bytes or a string to
 * a path, and pick a database path. Most methods catch IOException, print it and return a default
 * such as 0, null or the text read so far instead of throwing. Counting and sizing skip paths that
 * are missing or cannot be listed. DownloadUtils calls createMediaFolder before its first
 * download.
 */
package com.lannonor.kandian.utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 文件工具类
 */
public class FileUtils {
    //统计文件个数
    public static int getFileCount(File f) {
        // A plain file counts as 1; a directory counts the files at every depth below it but not
        // itself. A missing path, or a directory whose listFiles returns null, counts 0; a folder
        // with a.txt, c.txt and sub/b.txt gives 3.
        int count = 0;
        if (f == null || !f.exists()) {
            return count;
        }
        if (!f.isDirectory()) {
            return 1;//文件返回1
        }
        File[] listFiles = f.listFiles();
        if (listFiles == null) {
            return count;
        }
        for (int i = 0; i < listFiles.length; i++) {
            if (listFiles[i].isDirectory()) {
                count = count + getFileCount(listFiles[i]);//是文件夹递归
            } else {
                count++;
            }
        }
        return count;
    }

    //统计文件集合大小
    public static long getFileSize(ArrayList<String> fileList) {
        // Each path may be a file or a directory, sized through getFileSize(File); missing paths
        // add 0.
        long fileSize = 0;
        for (String filePath : fileList) {
            fileSize = fileSize + getFileSize(new File(filePath));
        }
        return fileSize;
    }

    //创建多媒体隐藏文件夹
    public static void createMediaFolder(String path) {
        // mkdirs also creates missing parents. The ".nomedia" file tells Android's media scanner
        // to skip this folder, and it is created only if absent.
        File downloadFile = new File(path);
        if (!downloadFile.exists()) {
            downloadFile.mkdirs();
        }
        File noMediaFile = new File(path, ".nomedia");
        if(!noMediaFile.exists()) {
            try {
                noMediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns a file's own length, or for a directory the summed lengths of all files below it;
     * directory entries themselves add nothing.
     */
    public static long getFileSize(File f) {
        long size = 0;
        if (f == null || !f.exists()) {
            return size;
        }
        if (!f.isDirectory()) {
            return f.length();
        }
        File flist[] = f.listFiles();
        if (flist == null) {
            return size;
        }
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSize(flist[i]);
            } else {
                size = size + flist[i].length();
            }
        }
        return size;
    }

    /**
     * Reads the whole asset into memory and closes the stream through try-with-resources; returns
     * null if opening or reading fails.
     */
    public static byte[] getAssetsFileBytes(Context mContext, String fileName) {
        byte[] bytes = null;
        try (InputStream is = mContext.getAssets().open(fileName)) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[100];
            int len = 0;
            // The loop stops on a return of -1 and also on 0.
            while ((len = is.read(buffer, 0, buffer.length)) > 0) {
                outStream.write(buffer, 0, len);
            }
            bytes = outStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    /**
     * FileOutputStream creates the file or truncates an existing one; the parent directory must
     * already exist.
     */
    public static void writeFileByBytes(String filePath, byte[] bytes) {
        try (InputStream input = new ByteArrayInputStream(bytes);
             FileOutputStream output = new FileOutputStream(new File(filePath))) {
            byte[] buf = new byte[1024];
            int bytesRead;
            while (-1 != (bytesRead = input.read(buf))) {
                output.write(buf, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates missing parent directories first. FileWriter is opened without append, so any
     * existing content is replaced by message; errors while closing are ignored.
     */
    public static void write(String path, String message) {
        File file = new File(path);
        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(path));
            writer.write(message);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Lines are joined without separators, so "a\nb" comes back as "ab"; the default charset is
     * used, and on an error the text read so far is returned.
     */
    public static String getFileString(File path) {
        StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader br = new BufferedReader(new InputStreamReader(
                new FileInputStream(path)))) {
            String line;
            while ((line = br.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * Children are deleted first because File.delete cannot remove a non-empty directory; a
     * missing path does nothing.
     */
    public static void deleteFileByPath(String path) {
        File file = new File(path);
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File item : files) {
                        deleteFileByPath(item.getAbsolutePath());
                    }
                }
                file.delete();
            } else if (file.isFile()) {
                file.delete();
            }
        }
    }

    //根据文件路径集合删除文件集合
    public static void deleteFileByList(ArrayList<String> fileList) {
        // A null list does nothing; each entry may be a file or a whole directory tree.
        if (fileList != null) {
            for (String filePath : fileList) {
                deleteFileByPath(filePath);
            }
        }
    }

    /**
     * Falls back to the relative name "signdate.db" and uses a hidden ".signdate.db" at the
     * external storage root only while that storage is mounted.
     */
    public static String getDatabasePath() {
        String databasePath = "signdate.db";
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            databasePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/.signdate.db";
        }
        return databasePath;
    }

}
