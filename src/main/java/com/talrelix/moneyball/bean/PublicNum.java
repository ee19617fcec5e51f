/*
 * Serializable account row used by WechatPublicActivity. id, name and avatar are read-only, while
 * attention and push are changed from outside after a successful update.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class PublicNum implements Serializable {
    private String id;
    private String weChatName;
    private String headImgUrl;
    private boolean attention;
    private boolean push;

    public String getId() { return id; }
    public String getWeChatName() { return weChatName; }
    public String getHeadImgUrl() { return headImgUrl; }
    public boolean isAttention() { return attention; }
    public void setAttention(boolean attention) { this.attention = attention; }
    public boolean isPush() { return push; }
    public void setPush(boolean push) { this.push = push; }
}
