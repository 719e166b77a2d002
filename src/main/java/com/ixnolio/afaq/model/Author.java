/*
 * Holds an author's id, name and title. The long constructor also sets bio, photo, role, rank and
 * join time; the three-argument one leaves them null or 0. Neither constructor calls a FlagHolder
 * constructor with an argument, so the base's no-argument constructor runs.
 */
package com.ixnolio.afaq.model;

import com.ixnolio.afaq.Utils.FlagHolder;

public class Author extends FlagHolder {
    private int id;
    private String name, title, bio, photo;
    private String role;
    /**
     * rank and joinTime are package-private, so other classes in this package can read or write
     * them directly.
     */
    int rank;
    long joinTime;

    public Author(int id, String name, String title) {
        this.id = id;
        this.name = name;
        this.title = title;
    }


    public Author(int id, String name, String bio, String title, String photo, String role, int rank, long joinTime) {
        this.id = id;
        this.name = name;
        this.bio = bio;
        this.title = title;
        this.photo = photo;
        this.role = role;
        this.rank = rank;
        this.joinTime = joinTime;
    }

    public String getBio() {
        return bio;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRole() {
        return role;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getRank() {
        return rank;
    }

    public String getName() {
        return name;
    }

    /**
     * The image is held in the title slot by both constructors.
     */
    public String getImage() {
        return title;
    }
}
