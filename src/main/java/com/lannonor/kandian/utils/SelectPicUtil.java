/*
 * Starts the gallery picker for an image and turns the returned Uri into a file path.
 */
package com.lannonor.kandian.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class SelectPicUtil {

    public static final int GET_BY_ALBUM = 801;

    //从相册选择图片
    public static void getByAlbum(Activity mActivity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The result arrives in the activity's onActivityResult with request code GET_BY_ALBUM.
        mActivity.startActivityForResult(intent, GET_BY_ALBUM);
    }

    //根据Uri获取图片文件路径
    public static String getFilePathByUri(Context mContext, Uri uri) {
        if (uri == null) {
            return null;
        }
        // file: Uris already carry the path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Other Uris are queried for the media DATA column; a null cursor or no rows gives null,
        // and the cursor is closed once obtained.
        Cursor cursor = mContext.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
