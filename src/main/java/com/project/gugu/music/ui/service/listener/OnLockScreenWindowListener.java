/*
 * Lock-screen window callbacks: unlocking, home key, playback controls, and show or hide notices.
 */
package com.project.gugu.music.ui.service.listener;

public interface OnLockScreenWindowListener {

    void onUnlocking();

    void onHomePressed();

    void onPlayLast();

    void onPlayOrPause();

    void onPlayNext();

    void onShowed();

    void onHided();
}
