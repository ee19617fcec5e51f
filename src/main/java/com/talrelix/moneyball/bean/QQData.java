/*
 * Read-only serializable record of two strings, nickname and figureurl_qq_2.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class QQData implements Serializable {
    private String nickname;
    private String figureurl_qq_2;

    public String getNickname() { return nickname; }
    public String getFigureurl_qq_2() { return figureurl_qq_2; }
}
