package com.yuyakaido.android.rxmedialoader.entity;

import java.io.Serializable;

/**
 * Stand-in for rxmedialoader's Album entity (not served by any registry here): one album of the
 * device's media store; Serializable, so it travels in an Intent.
 */
public class Album implements Serializable {

    private final long id;
    private final String name;
    private final int count;

    public Album(long id, String name, int count) {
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
