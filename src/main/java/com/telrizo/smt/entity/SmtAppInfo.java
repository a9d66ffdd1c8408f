/*
 * Mutable bean of device and app details, with one field per value, a plain getter and setter for
 * each, and no logic. Every field except createDate is a String, so numbers such as memory sizes,
 * SDK level and version code are kept as text in whatever format the caller supplies. Unlike User
 * and ShopType, it is not Serializable.
 */
package com.telrizo.smt.entity;

import java.util.Date;

/**
 * Device and app data sent to the server.
 */
public class SmtAppInfo {
    /**
     * 系统
     */
    private String os;
    /**
     * IMEI
     */
    private String imei;
    /**
     * 手机号
     */
    private String mobile;
    /**
     * IMSI
     */
    private String imsi;
    /**
     * 品牌
     */
    private String brand;
    /**
     * 型号
     */
    private String model;
    /**
     * 用户名
     */
    private String username;
    /**
     * SDK 版本
     */
    private String sdk;
    /**
     * Android 版本
     */
    private String androidVersion;
    /**
     * 应用版本名
     */
    private String appVersionName;
    /**
     * 应用版本号
     */
    private String appVersionCode;
    /**
     * 包名
     */
    private String packageName;
    /**
     * CPU
     */
    private String cpu;
    /**
     * 总内存
     */
    private String totalMem;
    /**
     * 可用内存
     */
    private String availMem;
    /**
     * 屏幕
     */
    private String display;
    /**
     * 语言
     */
    private String language;
    /**
     * 时间
     */
    private Date createDate;

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    /**
     * Returns the value exactly as it was set, or null if it was never set; no validation or
     * formatting happens in this class.
     */
    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSdk() {
        return sdk;
    }

    public void setSdk(String sdk) {
        this.sdk = sdk;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    /**
     * This is a String here even though an Android version code is an integer, so callers that
     * compare versions must parse it first.
     */
    public String getAppVersionCode() {
        return appVersionCode;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getCpu() {
        return cpu;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    /**
     * The text has no unit fixed by this class, so totalMem and availMem can only be compared if
     * both were filled in the same format.
     */
    public String getTotalMem() {
        return totalMem;
    }

    public void setTotalMem(String totalMem) {
        this.totalMem = totalMem;
    }

    public String getAvailMem() {
        return availMem;
    }

    public void setAvailMem(String availMem) {
        this.availMem = availMem;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Returns the stored Date object itself, not a copy, so a caller that changes it also changes
     * this bean.
     */
    public Date getCreateDate() {
        return createDate;
    }

    /**
     * Keeps the caller's Date reference as it is.
     */
    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
