package com.ixnolio.afaq.model;

/**
 * A TV program, a row of the programs table. A parent of 0 marks a root program (a tab); the others
 * are listed under their parent.
 */
public class Program2 {
    private int id, parent;
    private String title, image, broadcaster, time, days, notes;
    private long date;

    public Program2(int id, String title, String image, String broadcaster, String time, String days, String notes, int parent, long date) {
        this.id = id;
        this.title = title;
        this.image = image;
        this.broadcaster = broadcaster;
        this.time = time;
        this.days = days;
        this.notes = notes;
        this.parent = parent;
        this.date = date;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Same value as getTitle.
     */
    public String getName() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getBroadcaster() {
        return broadcaster;
    }

    public String getNotes() {
        return notes;
    }

    public int getParent() {
        return parent;
    }

    public long getDate() {
        return date;
    }
}
