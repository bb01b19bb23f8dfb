/*
 * Stores per-channel article JSON in a private SQLite file, keyed by type and channel. Each method
 * opens the database, creates the table if needed and closes it again. Both methods are static
 * synchronized, so calls never overlap on the shared file.
 */
package com.lannonor.kandian.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.lannonor.kandian.model.ArticleInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 频道文章缓存数据库：每个频道的缓存整体替换，同一文章只存一次
 */
public class ArticleCacheDBUtils {

    private static SQLiteDatabase getSQLiteDatabase(Context context) {
        SQLiteDatabase db = context.openOrCreateDatabase("article_cache.db", Context.MODE_PRIVATE, null);
        db.execSQL("create table if not exists article_cache (type INTEGER,channel TEXT,_id TEXT,_data TEXT)");
        return db;
    }

    public static synchronized void addCacheList(Context context, int type, String channel, List<String> articleJsons) {
        SQLiteDatabase db = getSQLiteDatabase(context);
        try {
            db.beginTransaction();
            // Runs inside the transaction, so if any insert or JSON parse throws, endTransaction
            // rolls back and the old cache for that channel survives.
            db.execSQL("delete from article_cache where type=? and channel=?", new Object[]{type, channel});
            Set<String> ids = new HashSet<>();
            for (String json : articleJsons) {
                String id = JSON.parseObject(json).getString("id");
                // For duplicate ids only the first JSON is kept, so ids a, b, a store two rows.
                if (ids.add(id)) {
                    db.execSQL("insert into article_cache (type,channel,_id,_data) values(?,?,?,?)", new Object[]{type, channel, id, json});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public static synchronized List<ArticleInfo> getCacheList(Context context, int type, String channel) {
        List<ArticleInfo> list = new ArrayList<>();
        SQLiteDatabase db = getSQLiteDatabase(context);
        // Ordering by rowid returns articles in insertion order, and the type is passed as a
        // string selection argument. An unknown channel gives an empty list.
        Cursor cursor = db.rawQuery("select _data from article_cache where type=? and channel=? order by rowid", new String[]{"" + type, channel});
        while (cursor.moveToNext()) {
            list.add(JSON.parseObject(cursor.getString(0), ArticleInfo.class));
        }
        cursor.close();
        db.close();
        return list;
    }
}
