/*
 * Plain data holder for one user message: id, text, time and a read flag. It implements
 * Serializable so a whole Message can be written with Java serialization.
 */
package com.telrizo.smt.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * A message to the user.
 */
public class Message implements Serializable {
    /**
     * Declared explicitly so Java serialization does not derive a version from the class shape.
     */
    private static final long serialVersionUID = 1L;
    /**
     * ID
     */
    private Long id;
    /**
     * 内容
     */
    private String content;
    /**
     * 时间
     */
    private Date timestamp;
    /**
     * 已读：0 未读，1 已读
     */
    private Integer readState;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Boxed code, so null is possible alongside the two documented states.
     */
    public Integer getReadState() {
        return readState;
    }

    public void setReadState(Integer readState) {
        this.readState = readState;
    }
}
