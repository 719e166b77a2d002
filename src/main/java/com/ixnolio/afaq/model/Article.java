/*
 * Holds one article's fields as given to the constructor, and passes the published flag to the
 * FlagHolder base. After construction, only tags, author and view count can change, and setViews
 * and setViewCount write the same views field. Some getters come in pairs over one field:
 * getContent and getSummary both return summary, and getImageData and getData both return data.
 */
package com.ixnolio.afaq.model;

import java.util.ArrayList;

import com.ixnolio.afaq.Utils.FlagHolder;

public class Article extends FlagHolder {
    private int id;
    private String title, summary;
    private Author author;
    private String image, category, url;
    /**
     * Nothing in this class assigns data, so getData and getImageData return null.
     */
    private byte[] data;
    private int views, commentCount;
    private long time;
    /**
     * Starts as an empty list; setTags replaces the reference and does not copy the list.
     */
    private ArrayList<String> tags = new ArrayList<>();

    public Article(int id, String title, String summary, Author author, String image, String category, String url, int views, int commentCount, long time, boolean published) {
        super(published);
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.author = author;
        this.image = image;
        this.category = category;
        this.url = url;
        this.views = views;
        this.commentCount = commentCount;
        this.time = time;

    }

    public long getTime() {
        return time;
    }

    public int getId() {
        return id;
    }

    public String getSummary() {
        return summary;
    }

    public byte[] getData() {
        return data;
    }

    public String getImage() {
        return image;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getCategory() {
        return category;
    }

    public Author getAuthor() {
        return author;
    }

    public String getTitle() {
        return title;
    }

    public int getViews() {
        return views;
    }

    public String getUrl() {
        return url;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public void setAuthor(Author author) {
        this.author = author;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public String getContent() {
        return summary;
    }

    /**
     * Same value as getTime, in seconds.
     */
    public long getDate() {
        return time;
    }

    public byte[] getImageData() {
        return data;
    }

    public void setViewCount(int views) {
        this.views = views;
    }
}
