/*
 * Plain data holder for one entry in a shop video's viewing record: the viewing User, a view
 * count, a time and comment text, plus a selection flag for list screens. Accessors set and return
 * fields without checks.
 */
package com.telrizo.smt.entity;

import java.util.Date;

/**
 * A view of a shop video, with the viewer and an optional comment.
 */
public class Evaluate {
    /**
     * ID
     */
    private Long id;
    /**
     * 用户
     */
    private User user;
    /**
     * 浏览次数
     */
    private Integer sum;
    /**
     * 时间
     */
    private Date createDate;
    /**
     * 评价
     */
    private String evaluate;
    /**
     * 列表中选中，只在本地用
     */
    private boolean select;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * Boxed count; it is null when not set, which is not the same as zero.
     */
    public Integer getSum() {
        return sum;
    }

    public void setSum(Integer sum) {
        this.sum = sum;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(String evaluate) {
        this.evaluate = evaluate;
    }

    /**
     * Primitive boolean, so a new object starts unselected (false).
     */
    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
