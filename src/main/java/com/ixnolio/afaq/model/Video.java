/*
 * Holds one video's details from a single constructor and passes the published flag to the
 * FlagHolder base. After construction, only viewCount can change. The int author field takes the
 * authorId argument. The string rank field takes the rank argument, which both getAuthor and
 * getTags return.
 */
package com.ixnolio.afaq.model;

import com.ixnolio.afaq.Utils.FlagHolder;

public class Video extends FlagHolder {
    private int id, viewCount,author;
    private String title, description, category, slug, image, thumbnail,rank;
    private String url;
    private int duration;
    private long time;

    /**
     * Argument order differs from field order: thumbnail is third and url fifth, both ahead of
     * category, so callers must match argument positions.
     */
    public Video(int id, int authorId,  String thumbnail, String title,String url, String category, String description, String slug, String image, String rank, int viewCount, int duration, long time,boolean published) {
        super(published);
        this.id = id;
        this.title = title;
        this.url = url;
        this.duration = duration;
        this.thumbnail = thumbnail;
        this.category = category;
        this.description = description;
        this.rank = rank;
        this.slug = slug;
        this.image = image;
        this.viewCount = viewCount;
        this.author = authorId;
        this.time = time;
    }

    public int getDuration() {
        return duration;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public long getTime() {
        return time;
    }

    public String getUrl() {
        return url;
    }

    public int getId() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public int getRank() {
        return author;
    }

    public String getSlug() {
        return slug;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return rank;
    }

    public int getViewCount() {
        return viewCount;
    }

    public String getDescription() {
        return description;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    /**
     * The tags are held in the rank slot (constructor argument 10), which getAuthor also returns.
     */
    public String getTags() {
        return rank;
    }
}
