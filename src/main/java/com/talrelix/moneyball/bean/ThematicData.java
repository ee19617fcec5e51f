/*
 * Read-only serializable topic record: title, description, image, attention count and flag, reward
 * value, owning User and a list of Article objects.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;
import java.util.List;

public class ThematicData implements Serializable {
    private String id;
    private String title;
    private String desc;
    private String imgSrc;
    private int attentionNum;
    private boolean attention;
    private int rewardValue;
    private User user;
    /**
     * Left null if never assigned, so callers should not assume an empty list.
     */
    private List<Article> articles;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getDesc() { return desc; }
    public String getImgSrc() { return imgSrc; }
    public int getAttentionNum() { return attentionNum; }
    public boolean isAttention() { return attention; }
    public int getRewardValue() { return rewardValue; }
    public User getUser() { return user; }
    public List<Article> getArticles() { return articles; }
}
