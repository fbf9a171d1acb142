package com.project.gugu.music.player;

/**
 * The engine that plays an item in the floating window: the YouTube iframe player (video ids) or
 * the native ExoMedia player (local files and audio URLs).
 */
public enum PlayerType {
    YOUTUBE,
    NATIVE
}
