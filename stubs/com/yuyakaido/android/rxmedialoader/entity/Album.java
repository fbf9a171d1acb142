package com.yuyakaido.android.rxmedialoader.entity;

import java.io.Serializable;

/** Stand-in for rxmedialoader's Album entity (not served by any registry here): Serializable, so it travels in an Intent. */
public class Album implements Serializable {
}
