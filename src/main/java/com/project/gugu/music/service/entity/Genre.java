package com.project.gugu.music.service.entity;

/**
 * A music genre; its id selects the genre's playlists (getGenrePlaylists "mid").
 */
public class Genre {
    private int id;
    private String title;
    private String cover;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCover() {
        return cover;
    }
}
