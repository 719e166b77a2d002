package com.ixnolio.afaq.model;

/**
 * Callbacks for changes to a time, index, size, count or category value.
 */
public interface Listener {
    void onTimeChanged(long time);
    void onIndexChanged(int index);
    void onSizeChanged(int size);
    void onCountChanged(int count);
    void onCategoryChanged(Program2 category);
}
