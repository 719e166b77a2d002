/*
 * Holds a named section with an id and a count, plus an integer slot that serves as the list
 * position or, through getIcon, as a drawable id. toString returns the name, so widgets that print
 * items with toString show the section's name.
 */
package com.ixnolio.afaq.model;

import java.util.Date;

public class Section {
    private int id;
    private String name;
    private int count, position;
    private Date created;

    /**
     * position stays 0, so getIcon returns 0 for sections made with this constructor.
     */
    public Section(int id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.created = null;
    }

    public Section(int id, String name, int count,  int position) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public int getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return getName();
    }

    /**
     * Same value as getName.
     */
    public String getTitle() {
        return name;
    }

    /**
     * The drawable id of a nav item, held in the position slot.
     */
    public int getIcon() {
        return position;
    }
}
