package com.yuyakaido.android.rxmedialoader.entity;

import java.io.Serializable;

/**
 * Stand-in for rxmedialoader's Artist entity (not served by any registry here): one artist of the
 * device's media store; Serializable, so it travels in an Intent.
 */
public class Artist implements Serializable {

    private final long id;
    private final String name;
    private final int count;

    public Artist(long id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}
