/*
 * Plain data holder for one notice shown to a user. It carries its own id, the id of the notice it
 * refers to, a title, a time and a read flag; accessors do no checking.
 */
package com.telrizo.smt.entity;

import java.util.Date;

/**
 * A notice to the user.
 */
public class Notice {
    /**
     * ID
     */
    private Long id;
    /**
     * 公告 ID
     */
    private Long noticeId;
    /**
     * 标题
     */
    private String title;
    /**
     * 时间
     */
    private Date timestamp;
    /**
     * 已读：0 未读，1 已读
     */
    private Integer readState;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Separate from id, so several Notice objects can carry the same noticeId.
     */
    public Long getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(Long noticeId) {
        this.noticeId = noticeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getReadState() {
        return readState;
    }

    public void setReadState(Integer readState) {
        this.readState = readState;
    }
}
