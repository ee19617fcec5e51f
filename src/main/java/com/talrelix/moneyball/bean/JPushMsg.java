/*
 * Read-only serializable record with an int type, a string id and an int result.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class JPushMsg implements Serializable {
    private int type;
    private String id;
    private int result;

    public int getType() { return type; }
    public String getId() { return id; }
    public int getResult() { return result; }
}
