/*
 * Plain data holder linking a User to a Shop they marked as a favourite, with an id and a last
 * modification time; accessors store the given references as they are, with no checks or copies.
 */
package com.telrizo.smt.entity;

import java.util.Date;

/**
 * A favourite shop.
 */
public class Favorite {
    /**
     * ID
     */
    private Long id;
    /**
     * 商铺
     */
    private Shop shop;
    /**
     * 用户
     */
    private User user;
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

    public Shop getShop() {
        return shop;
    }

    public void setShop(Shop shop) {
        this.shop = shop;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Date getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(Date modifyDate) {
        this.modifyDate = modifyDate;
    }
}
