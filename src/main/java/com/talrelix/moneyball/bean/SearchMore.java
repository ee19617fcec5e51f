/*
 * Serializable pair of an int type and a cutName, both set once by the constructor; only cutName
 * has a getter.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class SearchMore implements Serializable {
    private int type;
    private String cutName;

    public SearchMore(int type, String cutName) {
        this.type = type;
        this.cutName = cutName;
    }

    public String getCutName() { return cutName; }
}
