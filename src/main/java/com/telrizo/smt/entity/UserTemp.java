/*
 * Holds the state of an ID card form: the name, the ID number and, for the front (Z) and back (F)
 * sides, a local image path, a server path, a thumbnail and a flag that the side was changed. Each
 * setter stores its argument as given, null included, with no checks, and both flags start false.
 */
package com.telrizo.smt.entity;

/**
 * ID card form data kept on the device while it is edited.
 */
public class UserTemp {
    /**
     * 姓名
     */
    private String name;
    /**
     * 身份证号
     */
    private String idCard;
    /**
     * 正面（本地路径）
     */
    private String idCardZ;
    /**
     * 反面（本地路径）
     */
    private String idCardF;
    /**
     * 正面（服务器路径）
     */
    private String idCardHttpZ;
    /**
     * 反面（服务器路径）
     */
    private String idCardHttpF;
    /**
     * 正面缩略图
     */
    private String idCardThumbZ;
    /**
     * 反面缩略图
     */
    private String idCardThumbF;
    /**
     * 正面已更换
     */
    private boolean changeZ;
    /**
     * 反面已更换
     */
    private boolean changeF;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getIdCardZ() {
        return idCardZ;
    }

    public void setIdCardZ(String idCardZ) {
        this.idCardZ = idCardZ;
    }

    public String getIdCardF() {
        return idCardF;
    }

    public void setIdCardF(String idCardF) {
        this.idCardF = idCardF;
    }

    public String getIdCardHttpZ() {
        return idCardHttpZ;
    }

    public void setIdCardHttpZ(String idCardHttpZ) {
        this.idCardHttpZ = idCardHttpZ;
    }

    public String getIdCardHttpF() {
        return idCardHttpF;
    }

    public void setIdCardHttpF(String idCardHttpF) {
        this.idCardHttpF = idCardHttpF;
    }

    public String getIdCardThumbZ() {
        return idCardThumbZ;
    }

    public void setIdCardThumbZ(String idCardThumbZ) {
        this.idCardThumbZ = idCardThumbZ;
    }

    public String getIdCardThumbF() {
        return idCardThumbF;
    }

    public void setIdCardThumbF(String idCardThumbF) {
        this.idCardThumbF = idCardThumbF;
    }

    /**
     * Stays false until a caller sets it, because no setter here touches it when a path for that
     * side changes, so whoever replaces the front image must set it as well.
     */
    public boolean isChangeZ() {
        return changeZ;
    }

    public void setChangeZ(boolean changeZ) {
        this.changeZ = changeZ;
    }

    /**
     * Same rule as changeZ, for the back side.
     */
    public boolean isChangeF() {
        return changeF;
    }

    public void setChangeF(boolean changeF) {
        this.changeF = changeF;
    }
}
