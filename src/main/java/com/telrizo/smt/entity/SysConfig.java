/*
 * Mutable bean pairing a name with text content under a nullable id. SysConfigDao stores it in the
 * columns _id, NAME and CONTENT.
 */
package com.telrizo.smt.entity;

/**
 * A named system text.
 */
public class SysConfig {
    /**
     * ID
     */
    private Long id;
    /**
     * 名称
     */
    private String name;
    /**
     * 内容（HTML）
     */
    private String content;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
