package com.project.gugu.music.service.entity;

import com.google.gson.Gson;

import java.util.List;

/**
 * All of a user's playlists at one version, as the backend sends them and as the app uploads them:
 * the favourites, the user's own playlists (with songs) and the collected playlists (headers only).
 */
public class MyPlaylistsModel {
    private String uid;
    private long playlistVer;
    private YYPlaylist favorite;
    private List<YYPlaylist> songlists;
    private List<YYPlaylistInfo> collections;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getPlaylistVer() {
        return playlistVer;
    }

    public void setPlaylistVer(long playlistVer) {
        this.playlistVer = playlistVer;
    }

    public YYPlaylist getFavorite() {
        return favorite;
    }

    public void setFavorite(YYPlaylist favorite) {
        this.favorite = favorite;
    }

    public List<YYPlaylist> getSonglists() {
        return songlists;
    }

    public void setSonglists(List<YYPlaylist> songlists) {
        this.songlists = songlists;
    }

    public List<YYPlaylistInfo> getCollections() {
        return collections;
    }

    public void setCollections(List<YYPlaylistInfo> collections) {
        this.collections = collections;
    }

    public String toJson() {
        return new Gson().toJson(this);
    }
}
