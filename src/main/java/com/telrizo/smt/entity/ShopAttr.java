/*
 * Plain data holder for a shop's review record: a state code, a rejection note, and the submitted
 * intro, licence and video values. It is Serializable so it can travel inside a serialized Shop.
 */
package com.telrizo.smt.entity;

import java.io.Serializable;

/**
 * Review data of a shop.
 */
public class ShopAttr implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 状态：1 审核中，2 通过，3 驳回
     */
    private Integer state;
    /**
     * 驳回原因
     */
    private String remark;
    /**
     * 介绍
     */
    private String content;
    /**
     * 营业执照
     */
    private String regNo;
    /**
     * 视频
     */
    private String video;

    /**
     * Boxed code with no range check; null means no state was set.
     */
    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    /**
     * Left as given; nothing here clears it when the state moves away from rejected.
     */
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRegNo() {
        return regNo;
    }

    public void setRegNo(String regNo) {
        this.regNo = regNo;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
