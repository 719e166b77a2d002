/*
 * Holds a tag's id, name and use count; toString returns the name, so widgets that print items
 * with toString show it directly.
 */
package com.ixnolio.afaq.model;

import java.util.Date;

public class Tag {
    private int id;
    private String name;
    private int count;
    private Date created;

    public Tag(int id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
        this.created = null;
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
}
