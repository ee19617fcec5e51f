/*
 * Serializable interest update with read-only id and name, a settable attention flag, and
 * specialIds, which can be set but has no getter.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class UpdateInterest implements Serializable {
    private int id;
    private String name;
    private boolean attention;
    private String specialIds;

    public int getId() { return id; }
    public String getName() { return name; }
    public boolean isAttention() { return attention; }
    public void setAttention(boolean attention) { this.attention = attention; }
    public void setSpecialIds(String specialIds) { this.specialIds = specialIds; }
}
