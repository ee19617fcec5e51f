/*
 * Read-only serializable record linking an id to an Article and a CommentsBean; with no setters or
 * constructor, its fields can only be filled reflectively.
 */
package com.talrelix.moneyball.bean;

import java.io.Serializable;

public class Against implements Serializable {
    private String id;
    private Article article;
    private CommentsBean comment;

    public String getId() { return id; }
    public Article getArticle() { return article; }
    public CommentsBean getComment() { return comment; }
}
