package com.ixnolio.afaq.model;

import com.ixnolio.afaq.Utils.FlagHolder;

/**
 * A video of the video sections, a row of the videos table; the flag is its showed state.
 * categoryId holds the section ids as "#3#7#", category their names.
 */
public class Video2 extends FlagHolder {
    private int id, viewCount, lang;
    private String categoryId, category, title, description, image, youtube, video, user, tags;
    private long date;

    public Video2(int id, String categoryId, String category, String title, String description, String image, String youtube, String video, String user, String tags, int viewCount, int lang, long date, boolean showed) {
        super(showed);
        this.id = id;
        this.categoryId = categoryId;
        this.category = category;
        this.title = title;
        this.description = description;
        this.image = image;
        this.youtube = youtube;
        this.video = video;
        this.user = user;
        this.tags = tags;
        this.viewCount = viewCount;
        this.lang = lang;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    /**
     * The YouTube id; getLink and getYoutubeId return the same value.
     */
    public String getYoutube() {
        return youtube;
    }

    public String getLink() {
        return youtube;
    }

    public String getYoutubeId() {
        return youtube;
    }

    /**
     * The uploaded video file; getFileName and getVideoFile return the same value.
     */
    public String getVideo() {
        return video;
    }

    public String getFileName() {
        return video;
    }

    public String getVideoFile() {
        return video;
    }

    public String getUser() {
        return user;
    }

    public String getTags() {
        return tags;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public int getLang() {
        return lang;
    }

    public long getDate() {
        return date;
    }
}
