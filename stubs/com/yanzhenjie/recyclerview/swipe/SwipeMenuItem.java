package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for SwipeRecyclerView's SwipeMenuItem (not served by any registry here): one button of a
 * swipe menu, an icon over a label, with its width and height in pixels (or MATCH_PARENT).
 */
public class SwipeMenuItem {
    private final Context mContext;
    String text;
    Drawable image;
    int textColor = Color.BLACK;
    int textSizeSp = 14;
    int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    int height = ViewGroup.LayoutParams.MATCH_PARENT;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public SwipeMenuItem setText(String text) {
        this.text = text;
        return this;
    }

    /** The drawable is mutated, so a color filter set through getImage() stays on this item. */
    public SwipeMenuItem setImage(int resId) {
        Drawable drawable = ContextCompat.getDrawable(mContext, resId);
        image = drawable == null ? null : drawable.mutate();
        return this;
    }

    public Drawable getImage() {
        return image;
    }

    public SwipeMenuItem setTextColor(int color) {
        textColor = color;
        return this;
    }

    public SwipeMenuItem setTextSize(int sp) {
        textSizeSp = sp;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }
}
