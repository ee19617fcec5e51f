/*
 * Read-only serializable profile record: identity and images, role, flags, counters, and lists of
 * articles and managed albums.
 */
package com.talrelix.moneyball.bean;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class PersonalInfo implements Serializable {
    private String id;
    private String nickName;
    private String headImgUrl;
    private String backgroundImgUrl;
    private String autograph;
    /**
     * role is a boxed Integer and may be null, while sex is a primitive int that defaults to 0.
     */
    private Integer role;
    private int sex;
    private boolean attention;
    /**
     * Maps the JSON key "private", a Java keyword that cannot be a field name, onto isPrivate for
     * Gson.
     */
    @SerializedName("private")
    private boolean isPrivate;
    private int attentionUserNum;
    private int attentionSpecialNum;
    private int articleFavoriteNum;
    private int totalSize;
    private List<Article> articles;
    /**
     * With no SerializedName annotation, Gson matches this field by its exact name,
     * manageSpeicals.
     */
    private List<Album> manageSpeicals;

    public String getId() { return id; }
    public String getNickName() { return nickName; }
    public String getHeadImgUrl() { return headImgUrl; }
    public String getBackgroundImgUrl() { return backgroundImgUrl; }
    public String getAutograph() { return autograph; }
    public Integer getRole() { return role; }
    public int getSex() { return sex; }
    public boolean isAttention() { return attention; }
    public boolean isPrivate() { return isPrivate; }
    public int getAttentionUserNum() { return attentionUserNum; }
    public int getAttentionSpecialNum() { return attentionSpecialNum; }
    public int getArticleFavoriteNum() { return articleFavoriteNum; }
    public int getTotalSize() { return totalSize; }
    public List<Article> getArticles() { return articles; }
    public List<Album> getManageSpeicals() { return manageSpeicals; }
}
