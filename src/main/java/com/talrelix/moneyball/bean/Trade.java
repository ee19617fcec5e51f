/*
 * Read-only serializable transaction record. totalFee is held as a String, not a number, so it
 * must be parsed before any arithmetic.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class Trade implements Serializable {
    private String body;
    private long createTime;
    private String totalFee;
    private int type;

    public String getBody() { return body; }
    public long getCreateTime() { return createTime; }
    public String getTotalFee() { return totalFee; }
    public int getType() { return type; }
}
