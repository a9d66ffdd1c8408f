/*
 * Serializable bean for one shop category in a tree, where parent holds another category's id and
 * sort is a nullable ordering value. Every instance field is an object type, so any of them may be
 * null.
 */
package com.telrizo.smt.entity;

import java.io.Serializable;

/**
 * A shop category. Root categories have no parent.
 */
public class ShopType implements Serializable {
    /**
     * Fixed, so that serialized ShopType objects stay readable across builds while the fields stay
     * compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * ID
     */
    private Long id;
    /**
     * 名称
     */
    private String name;
    /**
     * 图标
     */
    private String icon;
    /**
     * 排序
     */
    private Integer sort;
    /**
     * 上级类型
     */
    private Long parent;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Long getParent() {
        return parent;
    }

    public void setParent(Long parent) {
        this.parent = parent;
    }
}
