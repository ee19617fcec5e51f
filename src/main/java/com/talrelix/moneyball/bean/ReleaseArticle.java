/*
 * Write-only serializable payload for releasing an article. Every field has a setter and none a
 * getter, so the values are read back only reflectively.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class ReleaseArticle implements Serializable {
    private String id;
    private int type;
    private String title;
    private boolean free;
    private String freeContent;
    private String payContent;
    private boolean payBack;
    /**
     * price is a double, and free and payBack are separate flags; nothing here checks them against
     * each other.
     */
    private double price;
    private String matchId;
    private String teamId;
    private String specialIds;

    public void setId(String id) { this.id = id; }
    public void setType(int type) { this.type = type; }
    public void setTitle(String title) { this.title = title; }
    public void setFree(boolean free) { this.free = free; }
    public void setFreeContent(String freeContent) { this.freeContent = freeContent; }
    public void setPayContent(String payContent) { this.payContent = payContent; }
    public void setPayBack(boolean payBack) { this.payBack = payBack; }
    public void setPrice(double price) { this.price = price; }
    public void setMatchId(String matchId) { this.matchId = matchId; }
    public void setTeamId(String teamId) { this.teamId = teamId; }
    public void setSpecialIds(String specialIds) { this.specialIds = specialIds; }
}
