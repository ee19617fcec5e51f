/*
 * Read-only serializable match record: name, start time, state, each team's id, name and score,
 * and a count of analysis articles.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class Match implements Serializable {
    private String id;
    private String name;
    private long startTime;
    private int state;
    private String homeTeamId;
    private String homeTeamName;
    /**
     * Scores are primitive ints, so an unset score reads as 0 and cannot be told apart from a real
     * zero.
     */
    private int homeScore;
    private String guestTeamId;
    private String guestTeamName;
    private int guestScore;
    private int analyseArticleNum;

    public String getId() { return id; }
    public String getName() { return name; }
    public long getStartTime() { return startTime; }
    public int getState() { return state; }
    public String getHomeTeamId() { return homeTeamId; }
    public String getHomeTeamName() { return homeTeamName; }
    public int getHomeScore() { return homeScore; }
    public String getGuestTeamId() { return guestTeamId; }
    public String getGuestTeamName() { return guestTeamName; }
    public int getGuestScore() { return guestScore; }
    public int getAnalyseArticleNum() { return analyseArticleNum; }
}
