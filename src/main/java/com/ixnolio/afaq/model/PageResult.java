package com.ixnolio.afaq.model;

import java.util.List;

/**
 * One page of a list from the server: its items and the number of pages. The items are of the
 * type the task loads, so the list is raw.
 */
public class PageResult {
    private int perPage, pageCount, page, flag;
    private List items;

    public PageResult(int perPage, int pageCount, int page, int flag, List items) {
        this.perPage = perPage;
        this.pageCount = pageCount;
        this.page = page;
        this.flag = flag;
        this.items = items;
    }

    public List getItems() {
        return items;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Same value as getPageCount.
     */
    public int getTotalPages() {
        return pageCount;
    }
}
