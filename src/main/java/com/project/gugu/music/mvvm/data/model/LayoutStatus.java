package com.project.gugu.music.mvvm.data.model;

/**
 * Which of a screen's layouts shows: the loading view, the empty view, the content or the error
 * view.
 */
public enum LayoutStatus {
    STATUS_LOADING,
    STATUS_EMPTY,
    STATUS_SUCCESS,
    STATUS_ERROR
}
