/*
 * One serializable unit of edited content: text plus a flag for whether it is an image. content
 * can be replaced through a chained setter, while the image flag is fixed at construction.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class Edit implements Serializable {
    private String content;
    private boolean image;

    public Edit(String content, boolean image) {
        this.content = content;
        this.image = image;
    }

    public String getContent() { return content; }
    public Edit setContent(String content) { this.content = content; return this; }
    public boolean isImage() { return image; }
}
