/*
 * Holds one program's details from a single constructor and passes the published flag to the
 * FlagHolder base; category is a Program2 object rather than text. Only episodeCount can change
 * after construction. ProgramAdapter reads image and videoUrl to choose the picture for a row.
 */
package com.ixnolio.afaq.model;

import com.ixnolio.afaq.Utils.FlagHolder;

public class Program extends FlagHolder {
    private int id, episodeCount, duration;
    private Program2 category;
    private String title, description, subtitle, videoUrl, image, slug;
    private String presenter;
    private long updateTime;

    /**
     * Argument order differs from the order of assignment: presenter is argument 5 and subtitle
     * argument 10, so callers must match argument positions.
     */
    public Program(int id, Program2 category, String title, String description, String presenter, String videoUrl, String image, String slug, int episodeCount, String subtitle, int duration, long updateTime, boolean published) {
        super(published);
        this.id = id;
        this.category = category;
        this.title = title;
        this.description = description;
        this.videoUrl = videoUrl;
        this.image = image;
        this.episodeCount = episodeCount;
        this.subtitle = subtitle;
        this.duration = duration;
        this.slug = slug;
        this.updateTime = updateTime;
        this.presenter = presenter;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public int getDuration() {
        return duration;
    }

    public Program2 getCategory() {
        return category;
    }

    public String getSlug() {
        return slug;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getPresenter() {
        return presenter;
    }

    public int getEpisodeCount() {
        return episodeCount;
    }

    /**
     * The Integer is unboxed into the int field, so passing null throws a NullPointerException.
     */
    public void setEpisodeCount(Integer episodeCount) {
        this.episodeCount = episodeCount;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
