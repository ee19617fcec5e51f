/*
 * Serializable message record in which each attached part, such as article, special, comment,
 * user, warning, media application or against entry, is a separate reference that may be null.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class Msg implements Serializable {
    private String content;
    private long createTime;
    /**
     * Boxed Integer, so it may be null; unboxing it without a check throws NullPointerException.
     */
    private Integer status;
    private Article article;
    private Album special;
    private CommentsBean comment;
    private User user;
    private UserWarn userWarn;
    private MediaApply mediaApply;
    private Against against;

    public String getContent() { return content; }
    public long getCreateTime() { return createTime; }
    public Integer getStatus() { return status; }
    public Article getArticle() { return article; }
    public Album getSpecial() { return special; }
    public CommentsBean getComment() { return comment; }
    public User getUser() { return user; }
    public UserWarn getUserWarn() { return userWarn; }
    public MediaApply getMediaApply() { return mediaApply; }
    public Against getAgainst() { return against; }
}
