/*
 * Serializable holder of three float money amounts, for month, season and year, read through
 * getters.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class UserPlusInfo implements Serializable {
    private float monthMoney;
    private float seasonMoney;
    private float yearMoney;

    public float getMonthMoney() { return monthMoney; }
    public float getSeasonMoney() { return seasonMoney; }
    public float getYearMoney() { return yearMoney; }
}
