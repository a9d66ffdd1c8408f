/*
 * Holds one advertisement row, which ActivityDao maps to the ACTIVITY table with one column per
 * field in declaration order. The id is a nullable Long, so an entity stays null-keyed until it is
 * inserted.
 */
package com.telrizo.smt.entity;

/**
 * A home page advertisement.
 */
public class Activity {
    /**
     * ID
     */
    private Long id;
    /**
     * 图片（相对路径）
     */
    private String image;
    /**
     * 名称
     */
    private String name;
    /**
     * 链接
     */
    private String url;
    /**
     * 用户 ID
     */
    private Long userId;

    public Long getId() {
        return id;
    }

    /**
     * ActivityDao calls this after an insert with the row id SQLite assigned.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
