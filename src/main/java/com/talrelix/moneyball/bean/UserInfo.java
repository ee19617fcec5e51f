/*
 * Read-only serializable account record with names, avatar, role, profile text, an article count,
 * virtualMoney and wxName.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private String id;
    private String userName;
    private String nickName;
    private String headImgUrl;
    /**
     * role is boxed and may be null. sex, articleNum and virtualMoney are primitive ints that read
     * 0 when never assigned.
     */
    private Integer role;
    private int sex;
    private String autograph;
    private int articleNum;
    private int virtualMoney;
    private String wxName;

    public String getId() { return id; }
    public String getUserName() { return userName; }
    public String getNickName() { return nickName; }
    public String getHeadImgUrl() { return headImgUrl; }
    public Integer getRole() { return role; }
    public int getSex() { return sex; }
    public String getAutograph() { return autograph; }
    public int getArticleNum() { return articleNum; }
    public int getVirtualMoney() { return virtualMoney; }
    public String getWxName() { return wxName; }
}
