/*
 * Holds one withdrawal request as plain fields with accessors: payout account details, amount,
 * payout method, processing state, a rejection note and two timestamps. Nothing here validates
 * values or moves the request between states; callers set every field, including the modification
 * time.
 */
package com.telrizo.smt.entity;

import java.util.Date;

/**
 * A withdrawal request.
 */
public class Cash {
    /**
     * ID
     */
    private Long id;
    /**
     * 账号
     */
    private String account;
    /**
     * 户名
     */
    private String accountName;
    /**
     * 驳回原因
     */
    private String remark;
    /**
     * 金额（元）
     */
    private Integer money;
    /**
     * 方式：1 支付宝
     */
    private Integer type;
    /**
     * 状态：0 已提交，1 已转账，2 已驳回
     */
    private Integer state;
    /**
     * 申请时间
     */
    private Date createDate;
    /**
     * 修改时间
     */
    private Date modifyDate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Boxed Integer, so an unset amount reads as null; unboxing that into an int throws
     * NullPointerException.
     */
    public Integer getMoney() {
        return money;
    }

    public void setMoney(Integer money) {
        this.money = money;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * State is a raw code; no check here keeps it within the documented values, so any number or
     * null is stored as given.
     */
    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    /**
     * Returns the stored Date itself, so a caller that changes it also changes this request.
     */
    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }
}
