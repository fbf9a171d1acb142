package com.project.gugu.music.service.entity;

import java.util.List;

/**
 * A page of singers. Each artist's pid is the backend playlist of their songs.
 */
public class SingerModel {
    private List<ArtistsBean> artists;

    public List<ArtistsBean> getArtists() {
        return artists;
    }

    public static class ArtistsBean {
        private String name;
        private String pid;
        private String cover;

        public String getName() {
            return name;
        }

        public String getPid() {
            return pid;
        }

        public String getCover() {
            return cover;
        }
    }
}
