package com.aliyun.downloader;

/**
 * 下载任务信息: the id is given by DownloadManager.registerTask; file type 1 is a zip, unpacked when
 * the download completes.
 */
public class TaskInfo {
    private int id;
    private String url;
    private String path;
    private int fileType;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
