/*
 * Serializable team record with read-only id and name and a select flag that stays false until
 * setSelect is called.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class Team implements Serializable {
    private String id;
    private String name;
    private boolean select;

    public String getId() { return id; }
    public String getName() { return name; }
    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
}
