/*
 * A shop's video record: a Long id, which VideoInfoDao maps to the table's _id key, and an Integer
 * state, both nullable.
 */
package com.telrizo.smt.entity;

/**
 * Video state of a shop.
 */
public class VideoInfo {
    /**
     * ID
     */
    private Long id;
    /**
     * 状态
     */
    private Integer state;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
