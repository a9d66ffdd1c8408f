package com.aliyun.downloader;

import android.database.sqlite.SQLiteDatabase;

/**
 * Reaches DownloadDatabase through DownloadConfig and may be null.
 */
public interface DbUpgradeListener {
    /**
     * 用于数据库升级
     *
     * @param db         数据库
     * @param oldVersion 老版本
     * @param newVersion 数据库版本
     */
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
