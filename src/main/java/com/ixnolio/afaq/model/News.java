/*
 * Holds one news item, built either through the long constructor or empty and then filled through
 * setters. Several accessors read a field of another name, so the constructor's argument order
 * decides what each getter returns. getImage returns link, getLink returns sections, and
 * getSections returns comments. getDate and getTags share the date text, getTime and setDate(long)
 * share time, getSubtitle and getVideoImage share subtitle, and getRelated and getAttachments
 * return the same list.
 */
package com.ixnolio.afaq.model;

import java.util.ArrayList;

import com.ixnolio.afaq.Utils.FlagHolder;

public class News extends FlagHolder {
    /**
     * Starts as an empty list, so getRelated and getAttachments return a list even if setRelated
     * is never called.
     */
    private ArrayList<Attachment> related = new ArrayList<>();
    private String searchText = "";
    private int id;
    /**
     * subtitle has no constructor argument; only setSubtitle fills it.
     */
    private String title, subtitle, summary, author;
    private String link, sections, category;
    private String thumbnail,date;
    /**
     * Nothing in this class assigns data, so getData and getImageBytes return null.
     */
    private byte[] data;
    private int viewCount, commentCount;
    private long time;
    /**
     * This private field is assigned nowhere in this class, so getSections returns null.
     */
    private ArrayList<Section> comments;

    public News(int id, String title, String summary,
                String link, String sections, String category,
                String thumbnail, String author, String date, int viewCount, int commentCount, long time, boolean published) {
        super(published);
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.link = link;
        this.sections = sections;
        this.category = category;
        this.thumbnail = thumbnail;
        this.author = author;
        this.date = date;
        this.viewCount = viewCount;
        this.commentCount = commentCount;
        this.time = time;
    }

    /**
     * Leaves id at 0 and every string null; callers fill the item through setters.
     */
    public News() {

    }

    public ArrayList<Attachment> getRelated() {
        return related;
    }

    public void setRelated(ArrayList<Attachment> related) {
        this.related = related;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getImage() {
        return link;
    }

    public String getLink() {
        return sections;
    }

    public ArrayList<Section> getSections() {
        return comments;
    }

    public String getSummary() {
        return summary;
    }

    public long getTime() {
        return time;
    }

    public int getId() {
        return id;
    }

    public byte[] getData() {
        return data;
    }


    public String getCategory() {
        return category;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getAuthor() {
        return author;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    /**
     * The tags are held in the date slot (constructor argument 9).
     */
    public String getTags() {
        return date;
    }

    /**
     * Writes the same field as setDate(String), so whichever of the two runs last decides both
     * getDate and getTags.
     */
    public void setTags(String tags) {
        this.date = tags;
    }

    /**
     * Sets the time in seconds, the value getTime returns.
     */
    public void setDate(long time) {
        this.time = time;
    }

    /**
     * The cover image file is held in the category slot (constructor argument 6).
     */
    public void setImage(String image) {
        this.category = image;
    }

    public byte[] getImageBytes() {
        return data;
    }

    public String getVideoImage() {
        return subtitle;
    }

    public String getContent() {
        return summary;
    }

    /**
     * The video file is held in the thumbnail slot (constructor argument 7).
     */
    public String getVideo() {
        return thumbnail;
    }

    public ArrayList<Attachment> getAttachments() {
        return related;
    }
}
