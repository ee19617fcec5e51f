/*
 * Serializable user record with read-only profile fields and chained setters for the attention and
 * push flags.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class User implements Serializable {
    private String id;
    private String nickName;
    private String headImgUrl;
    private Integer role;
    private int sex;
    private String autograph;
    private boolean attention;
    private boolean push;

    /**
     * Leaves role null, since it is a boxed Integer.
     */
    public User() {
    }

    /**
     * Sets only role; every other field stays null, 0 or false.
     */
    public User(Integer role) {
        this.role = role;
    }

    public String getId() { return id; }
    public String getNickName() { return nickName; }
    public String getHeadImgUrl() { return headImgUrl; }
    public Integer getRole() { return role; }
    public int getSex() { return sex; }
    public String getAutograph() { return autograph; }
    public boolean isAttention() { return attention; }
    /**
     * Both flag setters return this, so calls chain, for example
     * user.setAttention(true).setPush(false).
     */
    public User setAttention(boolean attention) { this.attention = attention; return this; }
    public boolean isPush() { return push; }
    public User setPush(boolean push) { this.push = push; return this; }
}
