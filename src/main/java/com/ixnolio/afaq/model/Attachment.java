package com.ixnolio.afaq.model;

/**
 * A file of a post, a row of the files table. type is 1 for an image, 2 for audio and 3 for video;
 * the file is url in the folder module.
 */
public class Attachment {
    private int id, type;
    private String title, url, module;

    public Attachment(int id, String title, String url, int type, String module) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.type = type;
        this.module = module;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Same value as getUrl.
     */
    public String getFileName() {
        return url;
    }

    public int getType() {
        return type;
    }

    public String getModule() {
        return module;
    }

    /**
     * Same value as getModule.
     */
    public String getFolder() {
        return module;
    }
}
