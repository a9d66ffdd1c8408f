/*
 * Plain data holder for a help entry, an id and a title, which HelpDao stores in the HELP table.
 */
package com.telrizo.smt.entity;

/**
 * A help entry.
 */
public class Help {
    /**
     * ID
     */
    private Long id;
    /**
     * 标题
     */
    private String title;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
