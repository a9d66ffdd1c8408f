/*
 * Mutable holder of one nullable Date with a getter and setter; unlike ShopType and User, it is
 * not Serializable.
 */
package com.telrizo.smt.entity;

import java.util.Date;

/**
 * A sign-in day.
 */
public class Sign {
    /**
     * 签到日期
     */
    private Date signDate;

    public Date getSignDate() {
        return signDate;
    }

    public void setSignDate(Date signDate) {
        this.signDate = signDate;
    }
}
