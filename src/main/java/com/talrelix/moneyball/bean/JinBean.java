/*
 * Read-only serializable record of a title, content, int type and a createTime held as a long.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class JinBean implements Serializable {
    private String title;
    private String content;
    private long createTime;
    private int type;

    public String getTitle() { return title; }
    public String getContent() { return content; }
    public long getCreateTime() { return createTime; }
    public int getType() { return type; }
}
