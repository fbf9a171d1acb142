package com.project.gugu.music.mvvm.utils;

import androidx.annotation.Nullable;

/**
 * A value sent through LiveData that is meant to be handled once (a toast, a navigation, a
 * "no more data" signal), so a re-subscribing observer does not act on it again.
 */
public class Event<T> {

    private final T mContent;

    private boolean hasBeenHandled = false;

    public Event(T content) {
        mContent = content;
    }

    /**
     * Returns the content the first time and null on every later call.
     */
    @Nullable
    public T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        }
        hasBeenHandled = true;
        return mContent;
    }
}
