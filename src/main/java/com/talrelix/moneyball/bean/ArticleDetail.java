/*
 * Serializable detail record for one article: pricing flags, related matches, albums and teams,
 * author, content tags and counters.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;
import java.util.List;

public class ArticleDetail implements Serializable {
    private String id;
    private String title;
    private boolean free;
    private boolean payBack;
    /**
     * Held as a binary double, so a value such as 0.1 is stored only approximately.
     */
    private double price;
    private List<Match> matches;
    private List<Album> specials;
    private List<Team> teams;
    private int type;
    private User user;
    private long publishTime;
    private String freeContentTag;
    private String payContentTag;
    /**
     * free, payBack and paid are independent booleans; nothing here checks one against another.
     */
    private boolean paid;
    /**
     * Only favorite and favoriteCount have setters, so a favorite toggle can update both locally.
     * The class itself does not keep them in step.
     */
    private boolean favorite;
    private int favoriteCount;
    private int commentsCount;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public boolean isFree() { return free; }
    public boolean isPayBack() { return payBack; }
    public double getPrice() { return price; }
    public List<Match> getMatches() { return matches; }
    public List<Album> getSpecials() { return specials; }
    public List<Team> getTeams() { return teams; }
    public int getType() { return type; }
    public User getUser() { return user; }
    public long getPublishTime() { return publishTime; }
    public String getFreeContentTag() { return freeContentTag; }
    public String getPayContentTag() { return payContentTag; }
    public boolean isPaid() { return paid; }
    public boolean isFavorite() { return favorite; }
    public void setFavorite(boolean favorite) { this.favorite = favorite; }
    public int getFavoriteCount() { return favoriteCount; }
    public void setFavoriteCount(int favoriteCount) { this.favoriteCount = favoriteCount; }
    public int getCommentsCount() { return commentsCount; }
}
