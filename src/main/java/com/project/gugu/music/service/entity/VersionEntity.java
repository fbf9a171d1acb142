package com.project.gugu.music.service.entity;

/**
 * The newest app version the backend knows: its code and name, what changed, and where to get it.
 */
public class VersionEntity {
    private int versionCode;
    private String versionName;
    private String content;
    private String url;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
