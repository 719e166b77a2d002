package com.ixnolio.afaq.model;

/**
 * A reporter of the video reports, a row of the reports_reporters table.
 */
public class Category {
    private int id;
    private String name, image;

    public Category(int id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Same value as getName.
     */
    public String getTitle() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
