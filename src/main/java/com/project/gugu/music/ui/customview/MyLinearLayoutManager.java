/*
 * A LinearLayoutManager built from a context only, so its lists are vertical and not reversed; it
 * adds nothing else.
 */
package com.project.gugu.music.ui.customview;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** The app's vertical LinearLayoutManager. */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }
}
