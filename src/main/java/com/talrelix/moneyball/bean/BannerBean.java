/*
 * Read-only serializable banner record: a type, title, image and link, plus article, special and
 * user ids. specialGroupId is an int while the other ids are strings.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class BannerBean implements Serializable {
    private int type;
    private String title;
    private String imgSrc;
    private String href;
    private String articleId;
    private String specialId;
    private String userId;
    private int specialGroupId;

    public int getType() { return type; }
    public String getTitle() { return title; }
    public String getImgSrc() { return imgSrc; }
    public String getHref() { return href; }
    public String getArticleId() { return articleId; }
    public String getSpecialId() { return specialId; }
    public String getUserId() { return userId; }
    public int getSpecialGroupId() { return specialGroupId; }
}
