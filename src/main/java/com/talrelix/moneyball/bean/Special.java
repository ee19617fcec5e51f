/*
 * Read-only serializable record of an id, title, description, image source and int state: the same
 * core fields as Album, without its counters or flags.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class Special implements Serializable {
    private String id;
    private String title;
    private String desc;
    private String imgSrc;
    private int state;

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getDesc() { return desc; }
    public String getImgSrc() { return imgSrc; }
    public int getState() { return state; }
}
