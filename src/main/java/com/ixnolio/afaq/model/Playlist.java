/*
 * Holds a named schedule block with start, end and id values, an optional list of PollChoice items
 * with their summed duration, and an offset set from outside. The five-argument constructor and
 * setItems both compute totalDuration from the items, and setTotalDuration can overwrite it
 * afterwards.
 */
package com.ixnolio.afaq.model;

import java.util.List;

public class Playlist {
    private List<PollChoice> items;
    private String name;
    private long start, end,id;
    private long offset;
    private long totalDuration;

    /**
     * Leaves items null and totalDuration at 0.
     */
    public Playlist(long start, String name, long id, long end) {
        this.start = start;
        this.name = name;
        this.id = id;
        this.end = end;
    }

    public Playlist(long start, String name, long id, long end, List<PollChoice> items) {
        this.start = start;
        this.name = name;
        this.id = id;
        this.end = end;
        this.items = items;
        // Adds each item's getDuration; for example, items of 30 and 45 give 75. A null list
        // throws a NullPointerException.
        for (PollChoice p : items
                ) {
            totalDuration += p.getDuration();
        }
    }

    public long getStart() {
        return id;
    }

    public long getEnd() {
        return end;
    }

    public long getId() {
        return start;
    }

    public List<PollChoice> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public long getOffset() {
        return offset;
    }

    public void setItems(List<PollChoice> items) {
        this.items = items;
        // The total is reset before summing, so it reflects only the new list and not the old one
        // plus the new.
        totalDuration = 0;
        for (PollChoice p : items
                ) {
            totalDuration += p.getDuration();
        }
    }

    public void setTotalDuration(long totalDuration) {
        this.totalDuration = totalDuration;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }
}
