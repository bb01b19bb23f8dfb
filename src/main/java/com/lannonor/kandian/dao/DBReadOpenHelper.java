/*
 * Opens the version 1 "read.db" database, which holds one table of id, data and time rows.
 * onUpgrade does nothing, so the schema is only created on first open.
 */
package com.lannonor.kandian.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 已读记录数据库
 */
public class DBReadOpenHelper extends SQLiteOpenHelper {

    public DBReadOpenHelper(Context context) {
        super(context, "read.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists read (_id TEXT,_data TEXT,_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
