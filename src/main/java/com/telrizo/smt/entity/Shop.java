/*
 * Plain data holder for a shop's profile: name, address, location, category, service radius,
 * rating, offer text and period, contact phone, target customer limits, licence image path, video
 * and thumbnail locations, recruitment text, plus the nested review record and owner. It
 * implements Serializable so a whole Shop, including those nested objects, can be written with
 * Java serialization. Accessors store and return values as given; no method checks ranges or keeps
 * fields consistent with each other.
 */
package com.telrizo.smt.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * A shop; its id is the owner's user id. attr and user are nested JSON and are not stored in the table.
 */
public class Shop implements Serializable {
    /**
     * An explicit version stops Java serialization from deriving one from the class shape, so
     * adding fields does not by itself reject older serialized Shops.
     */
    private static final long serialVersionUID = 1L;
    /**
     * ID，等于店主的用户 ID
     */
    private Long id;
    /**
     * 名称
     */
    private String name;
    /**
     * 地址
     */
    private String address;
    /**
     * 地区编码
     */
    private String areaCode;
    /**
     * 纬度
     */
    private Double lat;
    /**
     * 经度
     */
    private Double lng;
    /**
     * 类型
     */
    private Long type;
    /**
     * 子类型
     */
    private Long subType;
    /**
     * 范围（米）
     */
    private Integer radius;
    /**
     * 评分
     */
    private Float score;
    /**
     * 优惠
     */
    private String benefit;
    /**
     * 优惠开始时间
     */
    private Date benefitStartTime;
    /**
     * 优惠结束时间
     */
    private Date benefitEndTime;
    /**
     * 介绍
     */
    private String content;
    /**
     * 电话
     */
    private String phone;
    /**
     * 显示电话
     */
    private boolean disPhone;
    /**
     * 性别：0 不限，1 男，2 女
     */
    private String sex;
    /**
     * 最小年龄
     */
    private Integer minAge;
    /**
     * 最大年龄
     */
    private Integer maxAge;
    /**
     * 最低收入
     */
    private Integer minIncome;
    /**
     * 最高收入
     */
    private Integer maxIncome;
    /**
     * 营业执照（图片路径）
     */
    private String regNo;
    /**
     * 视频（相对路径）
     */
    private String video;
    /**
     * 视频地址
     */
    private String aliVideo;
    /**
     * 缩略图地址
     */
    private String thumbnail;
    /**
     * 招聘
     */
    private String recruit;
    /**
     * 审核信息，不入库
     */
    private ShopAttr attr;
    /**
     * 店主，不入库
     */
    private User user;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    /**
     * Boxed Double, so a shop without a position has null coordinates; code that unboxes them must
     * check for null first.
     */
    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    /**
     * Type and subType are held as Long ids; nothing here checks that subType belongs to type.
     */
    public Long getType() {
        return type;
    }

    public void setType(Long type) {
        this.type = type;
    }

    public Long getSubType() {
        return subType;
    }

    public void setSubType(Long subType) {
        this.subType = subType;
    }

    /**
     * Boxed, so null means no radius was set, which is distinct from 0.
     */
    public Integer getRadius() {
        return radius;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
    }

    public Float getScore() {
        return score;
    }

    public void setScore(Float score) {
        this.score = score;
    }

    public String getBenefit() {
        return benefit;
    }

    public void setBenefit(String benefit) {
        this.benefit = benefit;
    }

    /**
     * Returns the stored Date itself, so changing it on the caller's side also moves this shop's
     * offer start; the same holds for benefitEndTime.
     */
    public Date getBenefitStartTime() {
        return benefitStartTime;
    }

    public void setBenefitStartTime(Date benefitStartTime) {
        this.benefitStartTime = benefitStartTime;
    }

    public Date getBenefitEndTime() {
        return benefitEndTime;
    }

    public void setBenefitEndTime(Date benefitEndTime) {
        this.benefitEndTime = benefitEndTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Primitive boolean, so a new Shop starts with false.
     */
    public boolean isDisPhone() {
        return disPhone;
    }

    public void setDisPhone(boolean disPhone) {
        this.disPhone = disPhone;
    }

    /**
     * The gender limit is kept as a String code rather than a number; values outside the
     * documented codes are accepted unchanged.
     */
    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Minimum and maximum age and income are independent fields; no method requires min to be at
     * most max, or either to be set.
     */
    public Integer getMinAge() {
        return minAge;
    }

    public void setMinAge(Integer minAge) {
        this.minAge = minAge;
    }

    public Integer getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(Integer maxAge) {
        this.maxAge = maxAge;
    }

    public Integer getMinIncome() {
        return minIncome;
    }

    public void setMinIncome(Integer minIncome) {
        this.minIncome = minIncome;
    }

    public Integer getMaxIncome() {
        return maxIncome;
    }

    public void setMaxIncome(Integer maxIncome) {
        this.maxIncome = maxIncome;
    }

    public String getRegNo() {
        return regNo;
    }

    public void setRegNo(String regNo) {
        this.regNo = regNo;
    }

    /**
     * video and aliVideo are separate fields; setting one does not update the other.
     */
    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getAliVideo() {
        return aliVideo;
    }

    public void setAliVideo(String aliVideo) {
        this.aliVideo = aliVideo;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getRecruit() {
        return recruit;
    }

    public void setRecruit(String recruit) {
        this.recruit = recruit;
    }

    /**
     * Serializing a Shop also serializes this ShopAttr, which is Serializable; a non-null user
     * needs User to be Serializable too, or writing fails with NotSerializableException.
     */
    public ShopAttr getAttr() {
        return attr;
    }

    public void setAttr(ShopAttr attr) {
        this.attr = attr;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
