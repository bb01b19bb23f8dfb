/*
 * Records the user's read history in a table named read, reached through DBReadOpenHelper. Each
 * row stores the article id as text, the ArticleInfo serialized to JSON and Base64-encoded, and
 * the time in milliseconds when it was saved. add writes at most one row per id, getReadInfos
 * pages rows newest-first and decodes them back into objects, getIds lists the stored ids, and
 * cleanAll empties the table. insertReadDB runs add on a new thread, and the synchronized methods
 * each open and close their own handle.
 */
package com.lannonor.kandian.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.alibaba.fastjson.JSON;
import com.lannonor.kandian.model.ArticleInfo;
import com.lannonor.kandian.utils.DLog;
import com.lannonor.kandian.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 已读记录数据库操作类
 */
public class ReadDBUtils {

    public static synchronized SQLiteDatabase getSQLiteDatabase(Context context) {
        // Builds a new helper on every call; the caller owns the returned handle and must close
        // it.
        return new DBReadOpenHelper(context).getWritableDatabase();
    }

    /**
     * 新增已读
     * @param articleInfo
     */
    public static synchronized void add(Context context, ArticleInfo articleInfo) {
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            //插入数据
            sqLiteDatabase = getSQLiteDatabase(context);
            // The id is turned into a string so it matches the text key. An article already
            // present is skipped, so re-reading it keeps its original _time.
            cursor = sqLiteDatabase.rawQuery("select * from read where _id = ?", new String[] {"" + articleInfo.id});
            if (cursor == null || cursor.getCount() == 0) {
                String dataBody = JSON.toJSONString(articleInfo);
                // getBytes here and new String when reading both use the platform default charset,
                // so the two must stay matched for non-ASCII text to round-trip.
                byte[] dataBytes = dataBody.getBytes();
                String base64Data = Base64.encodeToString(dataBytes, Base64.DEFAULT);//Base64编码
                // _time is stored in milliseconds, and it is both the sort key for paging and the
                // source of the displayed date.
                sqLiteDatabase.execSQL("insert into read (_id,_data,_time) values(?,?,?)", new Object[]{"" + articleInfo.id, base64Data, System.currentTimeMillis()});
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null) {
                cursor.close();
            }
            if(sqLiteDatabase!=null) {
                sqLiteDatabase.close();
            }
        }
    }

    /**
     * 获取已读的列表
     * @param offset
     * @param size
     * @return
     */
    public static synchronized List<ArticleInfo> getReadInfos(Context context, int offset, int size) {
        DLog.d("getReadInfos", "offset: "+offset+ "_size: "+size);
        List<ArticleInfo> readList  = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = getSQLiteDatabase(context);
            // The limit takes a skip count and then a row count. For example, offset 20 and size
            // 10 return the 21st to 30th most recent reads.
            cursor = sqLiteDatabase.rawQuery("select * from read order by _time desc limit "+offset+","+size, null);

            if (cursor != null && cursor.getCount() > 0) {
                ArticleInfo articleInfo;
                String info_body;
                while (cursor.moveToNext()) {
                    // Positional reads assume the table's columns are ordered _id, _data, _time,
                    // the same order the insert names them in.
                    info_body = cursor.getString(1);//正文内容
                    byte[] bodyBytes = Base64.decode(info_body, Base64.DEFAULT);//解码
                    String bodyJson = new String(bodyBytes);
                    // Only SQLException is caught, so a Base64 or JSON parse error escapes to the
                    // caller after finally closes the handles.
                    articleInfo =JSON.parseObject(bodyJson, ArticleInfo.class);
                    // timeStr is filled from the row's save time, overriding whatever value the
                    // stored JSON carried.
                    articleInfo.timeStr = DateUtils.parseYearMonthDayCN2(cursor.getLong(2));
                    readList.add(articleInfo);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null) {
                cursor.close();
            }
            if(sqLiteDatabase!=null) {
                sqLiteDatabase.close();
            }
        }

        return readList;
    }

    /**
     * 获取已读的ids
     */
    public static synchronized List<String> getIds(Context context) {
        List<String> idList  = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        try {
            sqLiteDatabase = getSQLiteDatabase(context);
            cursor = sqLiteDatabase.rawQuery("select * from read", null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Column 0 is _id, the article id stored as text by add.
                    idList.add(cursor.getString(0));
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if(cursor!=null) {
                cursor.close();
            }
            if(sqLiteDatabase!=null) {
                sqLiteDatabase.close();
            }
        }

        return idList;
    }

    /**
     * 清空所有
     */
    public static synchronized void cleanAll(Context context) {
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = getSQLiteDatabase(context);
            // Passes an empty argument array because the statement has no placeholders.
            sqLiteDatabase.execSQL("delete from read", new String[]{});
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if(sqLiteDatabase!=null) {
                sqLiteDatabase.close();
            }
        }
    }

    /**
     * 往数据库插入
     *
     * @param context
     */
    public static void insertReadDB(final Context context, final ArticleInfo articleInfo) {
        // Fire-and-forget: the caller gets no result or callback, and add's lock orders concurrent
        // writes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ReadDBUtils.add(context, articleInfo);
            }
        }).start();
    }
}
