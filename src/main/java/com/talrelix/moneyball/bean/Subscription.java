package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class Subscription implements Serializable {
    private String weChatName;
    private String headImgUrl;

    public Subscription() {
    }

    public Subscription(String weChatName, String headImgUrl) {
        this.weChatName = weChatName;
        this.headImgUrl = headImgUrl;
    }

    public String getWeChatName() { return weChatName; }
    public String getHeadImgUrl() { return headImgUrl; }
}
