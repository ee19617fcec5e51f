/*
 * Serializable interest record with read-only id, name and image, and settable select and
 * specialIds.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class Interest implements Serializable {
    private int id;
    private String name;
    private String imgUrl;
    private boolean select;
    /**
     * Starts as an empty string rather than null, so it is non-null until setSpecialIds is given
     * null.
     */
    private String specialIds = "";

    public int getId() { return id; }
    public String getName() { return name; }
    public String getImgUrl() { return imgUrl; }
    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
    public String getSpecialIds() { return specialIds; }
    public void setSpecialIds(String specialIds) { this.specialIds = specialIds; }
}
