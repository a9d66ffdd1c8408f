/*
 * Serializable bean for one user account, holding login names, profile text, third-party account
 * ids, Integer counters and a creation date. Every instance field is an object type, so each may
 * be null, and for the Integer counters null is distinct from 0. UserDao persists every field, one
 * column each, in declaration order.
 */
package com.telrizo.smt.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * A user account as the server sends it; also the stored login user.
 */
public class User implements Serializable {
    /**
     * Fixed, so that serialized User objects stay readable across builds as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * ID
     */
    private Long id;
    /**
     * 用户名（手机号）
     */
    private String username;
    /**
     * 密码
     */
    private String password;
    /**
     * 昵称
     */
    private String nickName;
    /**
     * 姓名
     */
    private String name;
    /**
     * 头像（相对路径）
     */
    private String avatar;
    /**
     * 地址
     */
    private String address;
    /**
     * 身份证号
     */
    private String idCard;
    /**
     * 收入
     */
    private Integer income;
    /**
     * 等级，见 Leve
     */
    private Integer leve;
    /**
     * 余额（分）
     */
    private Integer point;
    /**
     * 广告费（分）
     */
    private Integer adFee;
    /**
     * 收益（分）
     */
    private Integer profit;
    /**
     * 用户类型：2 会员，3 商户
     */
    private Integer userType;
    /**
     * 视频费，0 为未交
     */
    private Integer videoFee;
    /**
     * 注册时间
     */
    private Date createDate;
    /**
     * QQ 昵称
     */
    private String qqName;
    /**
     * QQ openId
     */
    private String qqOpenId;
    /**
     * 微信昵称
     */
    private String weixinName;
    /**
     * 微信 openId
     */
    private String weixinOpenId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Returns the value exactly as it was set; UserDao binds it to the PASSWORD column as it is.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public Integer getIncome() {
        return income;
    }

    public void setIncome(Integer income) {
        this.income = income;
    }

    /**
     * A raw Integer; this class does not check it against any set of levels.
     */
    public Integer getLeve() {
        return leve;
    }

    public void setLeve(Integer leve) {
        this.leve = leve;
    }

    /**
     * point, adFee and profit are plain Integers with no range check, so a negative value or null
     * is kept as given.
     */
    public Integer getPoint() {
        return point;
    }

    public void setPoint(Integer point) {
        this.point = point;
    }

    public Integer getAdFee() {
        return adFee;
    }

    public void setAdFee(Integer adFee) {
        this.adFee = adFee;
    }

    public Integer getProfit() {
        return profit;
    }

    public void setProfit(Integer profit) {
        this.profit = profit;
    }

    /**
     * There is no check that the value is one of the types in the field comment, so any Integer or
     * null is kept.
     */
    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    /**
     * Null and 0 are different values here, so code that tests for the unpaid case has to decide
     * how to treat null.
     */
    public Integer getVideoFee() {
        return videoFee;
    }

    public void setVideoFee(Integer videoFee) {
        this.videoFee = videoFee;
    }

    /**
     * Returns the stored Date object itself, so changes the caller makes to it also change this
     * User.
     */
    public Date getCreateDate() {
        return createDate;
    }

    /**
     * UserDao stores this as epoch milliseconds and builds a new Date from them on read.
     */
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getQqName() {
        return qqName;
    }

    public void setQqName(String qqName) {
        this.qqName = qqName;
    }

    public String getQqOpenId() {
        return qqOpenId;
    }

    public void setQqOpenId(String qqOpenId) {
        this.qqOpenId = qqOpenId;
    }

    public String getWeixinName() {
        return weixinName;
    }

    public void setWeixinName(String weixinName) {
        this.weixinName = weixinName;
    }

    public String getWeixinOpenId() {
        return weixinOpenId;
    }

    public void setWeixinOpenId(String weixinOpenId) {
        this.weixinOpenId = weixinOpenId;
    }
}
