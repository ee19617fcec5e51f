/*
 * Serializable editable record of free content, a pay-back flag and a price, with a getter and
 * setter for each.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class ReleaseInside implements Serializable {
    /**
     * free starts true, so a new object describes free content until setFree(false) is called.
     * payBack starts false and price 0.0.
     */
    private boolean free = true;
    private String freeContent;
    private boolean payBack;
    private double price;

    public boolean isFree() { return free; }
    public void setFree(boolean free) { this.free = free; }
    public String getFreeContent() { return freeContent; }
    public void setFreeContent(String freeContent) { this.freeContent = freeContent; }
    public boolean isPayBack() { return payBack; }
    public void setPayBack(boolean payBack) { this.payBack = payBack; }
    public double getPrice() { return price; }
    public void setPrice(double price) { this.price = price; }
}
