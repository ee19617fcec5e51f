/*
 * Serializable name/url pair with a select flag, the only field that can change after creation.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class ChooseBack implements Serializable {
    private String name;
    private String url;
    private boolean select;

    public String getName() { return name; }
    public String getUrl() { return url; }
    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
}
