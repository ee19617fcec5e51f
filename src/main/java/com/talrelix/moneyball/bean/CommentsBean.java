/*
 * Serializable comment record with its author, like count, reply count and a list of nested
 * ReCommentsBean replies.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;
import java.util.List;

public class CommentsBean implements Serializable {
    /**
     * id is an int, while articleId and parentCommentId are strings.
     */
    private int id;
    private String articleId;
    private String parentCommentId;
    private String content;
    private long createTime;
    private User user;
    private int favoritedCount;
    private boolean favorite;
    /**
     * childrenNum and reComments are separate fields, so the count need not equal the list's size,
     * and the list may be null.
     */
    private int childrenNum;
    private List<ReCommentsBean> reComments;
    /**
     * heightLight is the only field with a setter.
     */
    private boolean heightLight;
    private int warnReason;

    public int getId() { return id; }
    public String getArticleId() { return articleId; }
    public String getParentCommentId() { return parentCommentId; }
    public String getContent() { return content; }
    public long getCreateTime() { return createTime; }
    public User getUser() { return user; }
    public int getFavoritedCount() { return favoritedCount; }
    public boolean isFavorite() { return favorite; }
    public int getChildrenNum() { return childrenNum; }
    public List<ReCommentsBean> getReComments() { return reComments; }
    public boolean isHeightLight() { return heightLight; }
    public void setHeightLight(boolean heightLight) { this.heightLight = heightLight; }
    public int getWarnReason() { return warnReason; }
}
