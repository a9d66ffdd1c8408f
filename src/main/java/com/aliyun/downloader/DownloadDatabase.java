/*
 * Keeps download tasks in an SQLite table named task, one row per id with its url, path and file
 * type. updateTask writes a TaskInfo into that row, and schema changes between versions go to the
 * caller's listener.
 */
package com.aliyun.downloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;

/**
 * 下载记录: one row per finished task, kept by task id.
 */
public class DownloadDatabase extends SQLiteOpenHelper {

    private final DbUpgradeListener upgradeListener;

    public DownloadDatabase(Context context, int dbVersion, Map<String, String> headers,
                            DbUpgradeListener upgradeListener) {
        super(context, "aliyun_download.db", null, dbVersion);
        this.upgradeListener = upgradeListener;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE task (id INTEGER PRIMARY KEY, url TEXT, path TEXT, file_type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (upgradeListener != null) {
            upgradeListener.onUpgrade(db, oldVersion, newVersion);
        }
    }

    public void updateTask(TaskInfo info) {
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("url", info.getUrl());
        values.put("path", info.getPath());
        values.put("file_type", info.getFileType());
        // REPLACE deletes any row with the same primary key id before inserting, so saving the
        // same task twice leaves a single row with the latest values.
        getWritableDatabase().replace("task", null, values);
    }
}
