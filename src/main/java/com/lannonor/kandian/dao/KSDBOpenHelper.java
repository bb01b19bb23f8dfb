/*
 * Opens "ks.db" at version 3, with tables for collected ids, liked news and comments, and
 * per-article reward counts.
 */
package com.lannonor.kandian.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 收藏、点赞、文章阅读奖励数据库（外部存储不可用时使用）
 */
public class KSDBOpenHelper extends SQLiteOpenHelper {

    public KSDBOpenHelper(Context context) {
        super(context, "ks.db", null, 3);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists collect (_id TEXT)");
        db.execSQL("create table if not exists liked (news_id TEXT,comment_id TEXT)");
        db.execSQL("create table if not exists article_reward (news_id TEXT,count INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Reruns the create statements; "if not exists" adds only missing tables and leaves
        // existing tables and their columns untouched.
        onCreate(db);
    }
}
