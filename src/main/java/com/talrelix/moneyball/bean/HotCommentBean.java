/*
 * Read-only serializable summary of one comment: its text, like count and author.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class HotCommentBean implements Serializable {
    private String content;
    private int favoritedCount;
    private User user;

    public String getContent() { return content; }
    public int getFavoritedCount() { return favoritedCount; }
    public User getUser() { return user; }
}
