/*
 * Serializable album record whose descriptive fields and counters are read-only, while four
 * boolean flags can be changed.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class Album implements Serializable {
    private String id;
    private String title;
    private String desc;
    private String imgSrc;
    private String userId;
    private int articleNum;
    private int attentionNum;
    private long createTime;
    private int state;
    /**
     * setAttention and setPush return this, so calls chain, for example
     * album.setAttention(true).setPush(true). setChoose chains the same way, but setCheck returns
     * void.
     */
    private boolean attention;
    private boolean push;
    /**
     * check and choose have separate setters; nothing here links them to attention or push.
     */
    private boolean check;
    private boolean choose;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getDesc() { return desc; }
    public String getImgSrc() { return imgSrc; }
    public String getUserId() { return userId; }
    public int getArticleNum() { return articleNum; }
    public int getAttentionNum() { return attentionNum; }
    public long getCreateTime() { return createTime; }
    public int getState() { return state; }
    public boolean isAttention() { return attention; }
    public Album setAttention(boolean attention) { this.attention = attention; return this; }
    public boolean isPush() { return push; }
    public Album setPush(boolean push) { this.push = push; return this; }
    public boolean isCheck() { return check; }
    public void setCheck(boolean check) { this.check = check; }
    public boolean isChoose() { return choose; }
    public Album setChoose(boolean choose) { this.choose = choose; return this; }
}
