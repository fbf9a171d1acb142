/*
 * A GridLayoutManager built from a context and a span count; it adds no behaviour of its own.
 */
package com.project.gugu.music.ui.customview;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/** The app's GridLayoutManager. */
public class MyGridLayoutManager extends GridLayoutManager {

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
