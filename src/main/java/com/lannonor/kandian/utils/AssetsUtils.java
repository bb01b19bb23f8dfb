/*
 * Reads a whole asset file as text line by line, appending a newline after each line, the last
 * included, using the platform default charset. On an IOException it logs and returns what was
 * read so far, an empty string if the file failed to open.
 */
package com.lannonor.kandian.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AssetsUtils {
    public static String getAssetsFileString(Context mContext, String filename) {
        StringBuilder sb = new StringBuilder();
        AssetManager am = mContext.getAssets();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(am.open(filename)));
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }
}
