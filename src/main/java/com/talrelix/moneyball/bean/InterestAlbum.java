/*
 * Write-only serializable record of four id strings: interests and specials to subscribe to and to
 * unsubscribe from. With no getters, its fields can only be read reflectively, as serialization
 * does.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class InterestAlbum implements Serializable {
    private String subscribeInterestIds;
    private String unSubscribeInterestIds;
    private String subscribeSpecialIds;
    private String unSubscribeSpecialIds;

    public void setSubscribeInterestIds(String subscribeInterestIds) { this.subscribeInterestIds = subscribeInterestIds; }
    public void setUnSubscribeInterestIds(String unSubscribeInterestIds) { this.unSubscribeInterestIds = unSubscribeInterestIds; }
    public void setSubscribeSpecialIds(String subscribeSpecialIds) { this.subscribeSpecialIds = subscribeSpecialIds; }
    public void setUnSubscribeSpecialIds(String unSubscribeSpecialIds) { this.unSubscribeSpecialIds = unSubscribeSpecialIds; }
}
