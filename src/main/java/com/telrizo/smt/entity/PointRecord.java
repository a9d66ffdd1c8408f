/*
 * Plain data holder for one points entry: an id, the user name and role it concerns, the point
 * value and when it happened. Fields are set and read through accessors with no validation.
 */
package com.telrizo.smt.entity;

import java.util.Date;

/**
 * A points entry.
 */
public class PointRecord {
    /**
     * ID
     */
    private Long id;
    /**
     * 用户名
     */
    private String userName;
    /**
     * 角色
     */
    private String role;
    /**
     * 积分
     */
    private Integer point;
    /**
     * 时间
     */
    private Date timestamp;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Boxed Integer; nothing here restricts its sign or range, and null means unset.
     */
    public Integer getPoint() {
        return point;
    }

    public void setPoint(Integer point) {
        this.point = point;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
