package com.project.gugu.music.ui.interfaces;

/**
 * Listener type of AdHelper's custom-ad field. Nothing registers one or calls it yet, so it has no
 * callbacks.
 */
public interface OnAdListener {
}
