/*
 * Plain data holder for the display details of a chat partner: username, avatar, name, nickname
 * and shop name, plus a numeric id. ChatUserDao stores it in the CHAT_USER table and reads and
 * writes every field through these accessors.
 */
package com.telrizo.smt.entity;

/**
 * Display data of a chat partner, matched by username.
 */
public class ChatUser {
    /**
     * ID
     */
    private Long id;
    /**
     * 用户名
     */
    private String username;
    /**
     * 头像
     */
    private String avatar;
    /**
     * 姓名
     */
    private String name;
    /**
     * 昵称
     */
    private String nickName;
    /**
     * 商铺名称
     */
    private String shopName;

    /**
     * Null until the object is saved; the DAO then fills it with the SQLite row id, and a null id
     * tells the DAO the object has no key yet.
     */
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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }
}
