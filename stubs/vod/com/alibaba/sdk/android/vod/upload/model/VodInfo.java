// Stand-in for the Aliyun VOD upload SDK's video description (see VODUploadClientImpl).
package com.alibaba.sdk.android.vod.upload.model;

/**
 * Plain holder of title, description and cover URL, unchecked.
 */
public class VodInfo {
    private String title;
    private String desc;
    private String coverUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }
}
