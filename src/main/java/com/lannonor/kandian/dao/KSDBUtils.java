/*
 * Keeps a local SQLite store of favourite article ids (collect), liked comment ids per article
 * (liked) and per-article reward counts (article_reward). getSQLiteDatabase chooses the database:
 * a file under Constants.DB_PATH, whose tables it creates, when external storage is mounted, and
 * otherwise the database from KSDBOpenHelper. Every other method is static synchronized, so calls
 * on the class run one at a time. Each opens its own handle through getSQLiteDatabase and closes
 * the cursor and database in finally, so no connection is shared between calls. A SQLException is
 * printed and swallowed, so a failed write is silent and a failed read yields an empty list, false
 * or 0.
 */
package com.lannonor.kandian.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.lannonor.kandian.utils.Constants;
import com.lannonor.kandian.utils.DLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据库工具类
 */
public class KSDBUtils {

    /**
     * 获取数据库
     *
     * @param context
     * @return
     */
    public static SQLiteDatabase getSQLiteDatabase(Context context) {

        SQLiteDatabase sqLiteDatabase = null;
        // Only the MEDIA_MOUNTED state takes the file path; read-only, removed or other states all
        // fall through to the helper-backed database.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            //数据库目录不存在时自动创建
            if (!new File(Constants.DB_PATH).exists()) {
                // The boolean from mkdirs is not checked, so a directory that cannot be created
                // only shows up when the file is opened below.
                new File(Constants.DB_PATH).mkdirs();
            }
            // The name is appended directly with no separator added, so the file lands inside the
            // directory only if DB_PATH ends with one.
            String fileName = Constants.DB_PATH + "ks.db";
            sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(fileName, null);
            // A newly created file reports user_version 0, so the first open runs the create
            // statements. Stamping 3 skips them afterwards. Any other stored version, lower or
            // higher, re-runs them and is reset to 3, and "if not exists" keeps that re-run
            // harmless.
            if (sqLiteDatabase.getVersion() != 3) {
                sqLiteDatabase.execSQL("create table if not exists collect (_id TEXT)");
                sqLiteDatabase.execSQL("create table if not exists liked (news_id TEXT,comment_id TEXT)");
                sqLiteDatabase.execSQL("create table if not exists article_reward (news_id TEXT,count INTEGER)");
                sqLiteDatabase.setVersion(3);
            }

        } else {

            // In this branch the tables and the version come from KSDBOpenHelper, not from the
            // statements above.
            sqLiteDatabase = new KSDBOpenHelper(context).getWritableDatabase();
        }
        return sqLiteDatabase;
    }

    /**
     * 新增收藏
     *
     * @param context
     * @param news_id
     */
    public static synchronized void addCollect(Context context, String news_id) {

        // The caller passes the Context, but it is used only when the helper fallback is taken.
        DLog.d("KSDBUtils", "addCollect: news_id="+news_id);

        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;

        try {
            sqLiteDatabase = getSQLiteDatabase(context);
            // The create statement declares no key on _id, so this look-up before inserting,
            // together with the class lock, is what keeps each favourite id to one row.
            cursor = sqLiteDatabase.rawQuery("select * from collect where _id = ?", new String[]{news_id});
            if (cursor == null || cursor.getCount() == 0) {
                sqLiteDatabase.execSQL("insert into collect (_id) values(?)", new Object[]{news_id});
            }

        } catch (SQLException e) {

            e.printStackTrace();

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
    }

    /**
     * 是否已收藏
     *
     * @param context
     * @param news_id
     * @return
     */
    public static synchronized boolean isCollect(Context context, String news_id) {

        DLog.d("KSDBUtils", "addCollect: news_id="+news_id);

        // Stays false when the query fails, so an error reads as "not collected".
        boolean isCollect = false;

        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;

        try {
            sqLiteDatabase = getSQLiteDatabase(context);
            cursor = sqLiteDatabase.rawQuery("select * from collect where _id = ?", new String[]{news_id});
            if (cursor != null && cursor.getCount() > 0) {
                isCollect = true;
            }

        } catch (SQLException e) {

            e.printStackTrace();

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }

        return isCollect;
    }

    /**
     * 删除收藏
     *
     * @param context
     * @param news_id
     */
    public static synchronized void removeCollect(Context context, String news_id) {

        DLog.d("KSDBUtils", "removeCollect: news_id="+news_id);

        SQLiteDatabase sqLiteDatabase = null;

        try {
            sqLiteDatabase = KSDBUtils.getSQLiteDatabase(context);
            // Removes every row with this id and does nothing if there is none; no cursor is
            // opened, so only the database needs closing.
            sqLiteDatabase.execSQL("delete from collect where _id=?", new Object[]{news_id});

        } catch (SQLException e) {

            e.printStackTrace();

        } finally {

            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
    }

    /**
     * 获取收藏数据列表
     *
     * @param context
     */
    public static synchronized List<String> getCollectList(Context context) {

        DLog.d("KSDBUtils", "getCollectList");

        List<String> lists = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;

        try {
            sqLiteDatabase = getSQLiteDatabase(context);
            // With no order by, SQLite guarantees no order, so callers should not rely on the list
            // matching the order in which items were added.
            cursor = sqLiteDatabase.rawQuery("select _id from collect", null);

            if (cursor != null && cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    lists.add(cursor.getString(0));
                }
            }

        } catch (SQLException e) {

            e.printStackTrace();

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }

        return lists;
    }

    /**
     * 添加评论点赞
     *
     * @param context
     * @param news_id
     * @param comment_id
     */
    public static synchronized void addLiked(Context context, String news_id, String comment_id) {

        DLog.d("KSDBUtils", "addLiked: news_id="+news_id+"_comment_id="+comment_id);

        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;

        try {
            sqLiteDatabase = getSQLiteDatabase(context);
            // Duplicates are checked by comment_id alone. A comment id already stored under any
            // news_id is not inserted again, even for a different news_id.
            cursor = sqLiteDatabase.rawQuery("select * from liked where comment_id = ?", new String[]{comment_id});
            if (cursor == null || cursor.getCount() == 0) {
                sqLiteDatabase.execSQL("insert into liked (news_id,comment_id) values(?,?)", new Object[]{news_id, comment_id});
            }

        } catch (SQLException e) {

            e.printStackTrace();

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
    }

    /**
     * 删除评论点赞
     *
     * @param context
     * @param comment_id
     */
    public static synchronized void removeLiked(Context context, String comment_id) {

        DLog.d("KSDBUtils", "removeLiked: comment_id="+comment_id);

        SQLiteDatabase sqLiteDatabase = null;

        try {
            sqLiteDatabase = KSDBUtils.getSQLiteDatabase(context);
            // Deletes the like for this comment under every news_id, since none is given.
            sqLiteDatabase.execSQL("delete from liked where comment_id=?", new Object[]{comment_id});

        } catch (SQLException e) {

            e.printStackTrace();

        } finally {

            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
    }

    /**
     * 获取点赞评论数据列表
     *
     * @param context
     * @param news_id
     */
    public static synchronized List<String> getLikedList(Context context, String news_id) {

        DLog.d("KSDBUtils", "getLikedList: news_id="+news_id);

        List<String> lists = new ArrayList<>();

        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;

        try {
            sqLiteDatabase = getSQLiteDatabase(context);
            // Returns comment ids for one article only; an unknown news_id or a failed query gives
            // an empty list.
            cursor = sqLiteDatabase.rawQuery("select comment_id from liked where news_id=?", new String[]{news_id});

            if (cursor != null && cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    lists.add(cursor.getString(0));
                }
            }

        } catch (SQLException e) {

            e.printStackTrace();

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }

        return lists;
    }

    /**
     * 保存文章打赏数
     *
     * @param context
     * @param news_id
     * @param count
     */
    public static synchronized void saveArticleRewardCount(Context context, String news_id, int count) {

        DLog.d("KSDBUtils", "saveArticleRewardCount: news_id="+news_id+"|"+count);

        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;

        try {
            sqLiteDatabase = getSQLiteDatabase(context);
            // Acts as an upsert: the new count replaces the stored value and is not added to it.
            // For example, saving (n1, 5) inserts a row, and a later save of (n1, 8) updates it to
            // 8.
            cursor = sqLiteDatabase.rawQuery("select * from article_reward where news_id = ?", new String[]{news_id});
            if (cursor == null || cursor.getCount() == 0) {
                sqLiteDatabase.execSQL("insert into article_reward (news_id,count) values(?,?)", new Object[]{news_id, count});

            } else {
                sqLiteDatabase.execSQL("update article_reward set count=? where news_id=?", new Object[]{count, news_id});
            }

        } catch (SQLException e) {

            e.printStackTrace();

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }
    }

    /**
     * 获取文章打赏数
     *
     * @param context
     * @param news_id
     */
    public static synchronized int getArticleRewardCount(Context context, String news_id) {

        DLog.d("KSDBUtils", "getArticleRewardCount: news_id="+news_id);

        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;

        try {
            sqLiteDatabase = getSQLiteDatabase(context);
            cursor = sqLiteDatabase.rawQuery("select * from article_reward where news_id = ?", new String[]{news_id});
            // Reads only the first matching row. The return inside try still runs finally, so both
            // the cursor and the database are closed.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int count = cursor.getInt(cursor.getColumnIndex("count"));
                return count;
            }

        } catch (SQLException e) {

            e.printStackTrace();

        } finally {

            if (cursor != null) {
                cursor.close();
            }

            if (sqLiteDatabase != null) {
                sqLiteDatabase.close();
            }
        }

        // Reached when no row exists or the query throws, so a stored 0 and a missing record look
        // the same to callers.
        return 0;
    }

}
