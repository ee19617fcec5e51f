/*
 * Read-only serializable reply record: an int id, text, the author, and replayUser, a second User
 * held apart from the author.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class ReCommentsBean implements Serializable {
    private int id;
    private String content;
    private User user;
    private User replayUser;

    public int getId() { return id; }
    public String getContent() { return content; }
    public User getUser() { return user; }
    public User getReplayUser() { return replayUser; }
}
