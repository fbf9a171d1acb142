package com.project.gugu.music.ui.interfaces;

/**
 * Told when a full-screen ad is done with, or when there was none to show.
 */
public interface OnShowAdCompleteListener {
    void onShowAdComplete();
}
