/*
 * Callbacks from a full-window player for going home, opening other windows, playback and
 * play-mode controls, and show or hide notices.
 */
package com.project.gugu.music.ui.service.listener;

public interface OnFullWindowPlayerListener {

    void onBackHome();

    void onShowBottomWindow();

    void onShowCollectWindow();

    void onShowLockWindow();

    void onShowFloatWindow();

    void onShowFullScreen();

    void onPlayLast();

    void onPlayOrPause();

    void onPlayNext();

    void onPlayModel();

    void onShowed();

    void onHided();
}
