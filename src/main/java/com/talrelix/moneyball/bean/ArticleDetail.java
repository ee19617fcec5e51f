package com.talrelix.moneyball.bean;

import java.io.Serializable;
import java.util.List;

public class ArticleDetail implements Serializable {
    private String id;
    private String title;
    private boolean free;
    private boolean payBack;
    private double price;
    private List<Match> matches;
    private List<Album> specials;
    private List<Team> teams;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public boolean isFree() { return free; }
    public boolean isPayBack() { return payBack; }
    public double getPrice() { return price; }
    public List<Match> getMatches() { return matches; }
    public List<Album> getSpecials() { return specials; }
    public List<Team> getTeams() { return teams; }
}
