/*
 * Mutable bean carrying one download: streamUrl and format say what to fetch, videoId, title,
 * channelTitle, thumbnailURL and musicType describe the song, and localUrl records where the file
 * was saved. Setters store values as given with no checks, and unset fields read back as null or
 * 0.
 */
package com.project.gugu.music.service.entity;

/**
 * One file to download: where it comes from (streamUrl, format), the song it belongs to, and the
 * local path it is saved to (localUrl). musicType 3 marks a free-audio song.
 */
public class DownloadInfoModel {
    private String format;
    private String streamUrl;
    private String thumbnailURL;
    private String videoId;
    private String title;
    private String channelTitle;
    /**
     * A plain int compared by value; it is 0 until set.
     */
    private int musicType;
    /**
     * Null until the file's save path is set.
     */
    private String localUrl;

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public int getMusicType() {
        return musicType;
    }

    public void setMusicType(int musicType) {
        this.musicType = musicType;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }
}
