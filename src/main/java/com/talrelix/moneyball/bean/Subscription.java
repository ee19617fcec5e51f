/*
 * Serializable account reference holding an id, a name and an image URL.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class Subscription implements Serializable {
    private String id;
    private String weChatName;
    private String headImgUrl;

    /**
     * Leaves all three fields null.
     */
    public Subscription() {
    }

    /**
     * Arguments go in the order id, weChatName, headImgUrl.
     */
    public Subscription(String id, String weChatName, String headImgUrl) {
        this.id = id;
        this.weChatName = weChatName;
        this.headImgUrl = headImgUrl;
    }

    public String getId() { return id; }
    public String getWeChatName() { return weChatName; }
    public String getHeadImgUrl() { return headImgUrl; }
}
