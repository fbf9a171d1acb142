package com.project.gugu.music.service.entity;

import java.util.List;

/**
 * A page of a backend playlist: its header, songs and whether another page follows (hasMore 1).
 * id is the local row id when the app builds one to upload.
 */
public class YYPlaylist {
    private long id;
    private int hasMore;
    private YYPlaylistInfo infos;
    private List<SongsBean> songs;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getHasMore() {
        return hasMore;
    }

    public YYPlaylistInfo getInfos() {
        return infos;
    }

    public void setInfos(YYPlaylistInfo infos) {
        this.infos = infos;
    }

    public List<SongsBean> getSongs() {
        return songs;
    }

    public void setSongs(List<SongsBean> songs) {
        this.songs = songs;
    }

    /**
     * One song. sid is the video id; url is the audio file for free-audio songs (null otherwise);
     * duration is in seconds.
     */
    public static class SongsBean {
        private String sid;
        private String title;
        private String author;
        private String cover;
        private long duration;
        private String url;

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getCover() {
            return cover;
        }

        public long getDuration() {
            return duration;
        }

        public String getUrl() {
            return url;
        }
    }
}
