/*
 * Plain data holder for one appointment, tying an id to a Shop object and a start time; fields are
 * set and read only through the accessors, with no validation or defaults.
 */
package com.telrizo.smt.entity;

import java.util.Date;

/**
 * An appointment at a shop.
 */
public class Appointment {
    /**
     * ID
     */
    private Long id;
    /**
     * 商铺
     */
    private Shop shop;
    /**
     * 预约时间
     */
    private Date startDate;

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

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }
}
