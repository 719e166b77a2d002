/*
 * Holds one breaking-news item as passed to its constructor: id, title, display date text, numeric
 * timestamp and priority. BreakingAdapter shows the time in red with an underline when priority is
 * above zero.
 */
package com.ixnolio.afaq.model;

import com.ixnolio.afaq.Utils.FlagHolder;

public class BreakingNews extends FlagHolder {
    private int id, priority;
    private String title, date;
    private long timestamp;

    public BreakingNews(int id, String title, String date, long timestamp, int priority) {
        this.id = id;
        this.title = title;
        this.date = date;
        this.timestamp = timestamp;
        this.priority = priority;
    }

    public String getDate() {
        return date;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public String getTitle() {
        return title;
    }
}
