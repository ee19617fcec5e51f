/*
 * Serializable record holding only a read-only id.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class MediaApply implements Serializable {
    private String id;

    public String getId() { return id; }
}
