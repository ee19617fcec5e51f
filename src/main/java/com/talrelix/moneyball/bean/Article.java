/*
 * Serializable article record with text, media flags, counts, an author and an optional linked
 * Subscription. Only user, subscription, name and headImgUrl can be changed after creation.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;
import java.util.List;

public class Article implements Serializable {
    private String id;
    private int type;
    private String title;
    private String digest;
    private boolean free;
    private long publishTime;
    /**
     * Left null if never assigned, so callers should not assume an empty list.
     */
    private List<String> pictures;
    private boolean containPicture;
    private boolean containVideo;
    private boolean containQiNiuVideo;
    private String singleQiNiuVideoUrl;
    /**
     * Both ratios default to 0.0 when never assigned, so a zero can mean the value was never set.
     */
    private double singleImageRatio;
    private double singleVideoRatio;
    private List<SpecialBean> special;
    private int commentsCount;
    private int favoriteCount;
    private HotCommentBean hotComment;
    /**
     * setUser and setSubscription store the given object itself rather than building a new one.
     */
    private User user;
    private String url;
    private String cover;
    private Subscription subscription;
    /**
     * name and headImgUrl sit beside userNickName and userHeadImgUrl; the first pair has setters
     * and the second is read-only.
     */
    private String name;
    private String headImgUrl;
    private String firstPictureUrl;
    private String userNickName;
    private String userHeadImgUrl;

    public String getId() { return id; }
    public int getType() { return type; }
    public String getTitle() { return title; }
    public String getDigest() { return digest; }
    public boolean isFree() { return free; }
    public long getPublishTime() { return publishTime; }
    public List<String> getPictures() { return pictures; }
    public boolean isContainPicture() { return containPicture; }
    public boolean isContainVideo() { return containVideo; }
    public boolean isContainQiNiuVideo() { return containQiNiuVideo; }
    public String getSingleQiNiuVideoUrl() { return singleQiNiuVideoUrl; }
    public double getSingleImageRatio() { return singleImageRatio; }
    public double getSingleVideoRatio() { return singleVideoRatio; }
    public List<SpecialBean> getSpecial() { return special; }
    public int getCommentsCount() { return commentsCount; }
    public int getFavoriteCount() { return favoriteCount; }
    public HotCommentBean getHotComment() { return hotComment; }
    public User getUser() { return user; }
    public void setUser(User user) { this.user = user; }
    public String getUrl() { return url; }
    public String getCover() { return cover; }
    public Subscription getSubscription() { return subscription; }
    public void setSubscription(Subscription subscription) { this.subscription = subscription; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getHeadImgUrl() { return headImgUrl; }
    public void setHeadImgUrl(String headImgUrl) { this.headImgUrl = headImgUrl; }
    public String getFirstPictureUrl() { return firstPictureUrl; }
    public String getUserNickName() { return userNickName; }
    public String getUserHeadImgUrl() { return userHeadImgUrl; }

    /**
     * Nested read-only id/title pair. It must itself be Serializable, because serializing an
     * Article also serializes each element of its special list.
     */
    public static class SpecialBean implements Serializable {
        private String id;
        private String title;

        public String getId() { return id; }
        public String getTitle() { return title; }
    }
}
