/*
 * Holds the downloader's settings, which are set once through the nested Builder and read by
 * DownloadManager.init. The Builder collects the header map into an OkHttp Headers value as it
 * goes, so the plain map and the built headers describe the same entries. After build() the config
 * exposes only getters.
 */
package com.aliyun.downloader;

import android.content.Context;

import java.util.Map;

import okhttp3.Headers;

/**
 * 下载配置
 */
public class DownloadConfig {
    /**
     * 存储地址
     */
    private String saveRootPath;

    /**
     * 请求头
     */
    private Map<String, String> headers;

    /**
     * 请求头
     */
    private Headers requestHeaders;
    /**
     * 数据库版本
     */
    private int dbVersion;
    /**
     * 最大并发数
     */
    private int maxConcurrent = 3;

    /**
     * 数据版本升级监听
     */
    private DbUpgradeListener upgradeListener;

    private Context context;

    /**
     * 是否打印日志
     */
    private boolean logEnabled;

    /**
     * 失败重试
     */
    private int retryTimes;

    /**
     * A zero or negative builder value keeps the class default of 3, but the builder's own default
     * is 1. So a config built without setMaxConcurrent allows one download at a time.
     */
    private DownloadConfig(Builder builder) {
        this.context = builder.context;
        this.saveRootPath = builder.saveRootPath;
        this.headers = builder.headers;
        this.dbVersion = builder.dbVersion;
        this.upgradeListener = builder.upgradeListener;
        this.logEnabled = builder.logEnabled;
        if (builder.maxConcurrent > 0) {
            this.maxConcurrent = builder.maxConcurrent;
        }
        this.retryTimes = builder.retryTimes;
        // Built here from whatever setHeaders added; with no headers set, this is an empty Headers
        // value, not null.
        this.requestHeaders = builder.headersBuilder.build();
    }

    public Context getContext() {
        return context;
    }

    public String getSaveRootPath() {
        return saveRootPath;
    }

    public int getMaxConcurrent() {
        return maxConcurrent;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public DbUpgradeListener getUpgradeListener() {
        return upgradeListener;
    }

    public int getDbVersion() {
        return dbVersion;
    }

    public int getRetryTimes() {
        return retryTimes;
    }

    public Headers getRequestHeaders() {
        return requestHeaders;
    }

    public static class Builder {
        private String saveRootPath;
        private Map<String, String> headers;
        private DbUpgradeListener upgradeListener;
        private Headers.Builder headersBuilder;
        private boolean logEnabled;


        /**
         * Defaults used when the matching setter is never called: one concurrent download,
         * database version 1, three automatic retries.
         */
        private int maxConcurrent = 1;
        private int dbVersion = 1;
        private int retryTimes = 3;

        private Context context;

        public Builder(Context context) {
            this.context = context;
            headersBuilder = new Headers.Builder();
        }

        public Builder setSaveRootPath(String saveRootPath) {
            this.saveRootPath = saveRootPath;
            return this;
        }

        public Builder setMaxConcurrent(int maxConcurrent) {
            this.maxConcurrent = maxConcurrent;
            return this;
        }

        /**
         * Each call adds the map's entries to the shared Headers.Builder without clearing earlier
         * ones. Calling it twice therefore keeps the first map's headers in the built Headers
         * while getHeaders returns only the last map. A null map clears the stored map and adds
         * nothing.
         */
        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    headersBuilder.add(header.getKey(), header.getValue());
                }
            }
            return this;
        }

        public Builder setDbVersion(int dbVersion) {
            this.dbVersion = dbVersion;
            return this;
        }

        public Builder setUpgradeListener(DbUpgradeListener upgradeListener) {
            this.upgradeListener = upgradeListener;
            return this;
        }

        public DownloadConfig build() {
            return new DownloadConfig(this);
        }
    }
}
