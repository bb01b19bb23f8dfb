/*
 * Opens "cpd_task.db" at schema version 6 with three tables. They hold installed-package
 * platforms, ad task records with timing, state and price fields, and uninstalled packages.
 */
package com.lannonor.kandian.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 试玩任务数据库（外部存储不可用时使用）
 */
public class DBTaskOpenHelper extends SQLiteOpenHelper {

    public DBTaskOpenHelper(Context context) {
        super(context, "cpd_task.db", null, 6);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists task_record (packagename TEXT,platform TEXT)");
        db.execSQL("create table if not exists ad_task (userId TEXT,name TEXT,packagename TEXT," +
                "taskTime LONG,finishTime LONG,state INTEGER,tips TEXT,installTime LONG,adType INTEGER," +
                "startTime LONG,price TEXT,icon TEXT,url TEXT,ad_channel TEXT)");
        db.execSQL("create table if not exists uninstall (packagename TEXT)");
    }

    /**
     * Upgrading from an older version runs nothing here, so tables created under that version keep
     * their old columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
