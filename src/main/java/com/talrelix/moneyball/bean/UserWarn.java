/*
 * Serializable holder of an int id and an int warning type, read through getters.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class UserWarn implements Serializable {
    private int id;
    private int warningType;

    public int getId() { return id; }
    public int getWarningType() { return warningType; }
}
