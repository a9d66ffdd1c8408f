/*
 * Carries one release as the update check returns it: version name and code, whether this release
 * must be installed, the last code that had to be, and the package's MD5, path and size in bytes.
 * All fields are boxed, so any of them is null when never set.
 */
package com.telrizo.smt.entity;

import java.io.Serializable;

/**
 * An app release as the update check returns it.
 */
public class Version implements Serializable {
    /**
     * Kept fixed so serialized copies stay readable while the field set is unchanged.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 版本名
     */
    private String verName;
    /**
     * 版本号
     */
    private Integer verCode;
    /**
     * 强制更新
     */
    private Boolean must;
    /**
     * 最后一个强制更新的版本号
     */
    private Integer lastMust;
    /**
     * 安装包 MD5
     */
    private String md5;
    /**
     * 安装包路径
     */
    private String path;
    /**
     * 安装包大小（字节）
     */
    private Long fileSize;

    public String getVerName() {
        return verName;
    }

    public void setVerName(String verName) {
        this.verName = verName;
    }

    public Integer getVerCode() {
        return verCode;
    }

    public void setVerCode(Integer verCode) {
        this.verCode = verCode;
    }

    /**
     * Boxed, so it is null when never set, and unboxing that null throws a NullPointerException.
     */
    public Boolean getMust() {
        return must;
    }

    public void setMust(Boolean must) {
        this.must = must;
    }

    public Integer getLastMust() {
        return lastMust;
    }

    public void setLastMust(Integer lastMust) {
        this.lastMust = lastMust;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * In bytes, and a Long, so a package over 2 GB still fits.
     */
    public Long getFileSize() {
        return fileSize;
    }

    public void setFileSize(Long fileSize) {
        this.fileSize = fileSize;
    }
}
