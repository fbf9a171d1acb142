package com.project.gugu.music.ui.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * An image button whose icon is tinted with one colour (setColor); a selector drawable still shows
 * the selected state.
 */
public class IconButton extends AppCompatImageButton {

    public IconButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        setColorFilter(color);
    }
}
