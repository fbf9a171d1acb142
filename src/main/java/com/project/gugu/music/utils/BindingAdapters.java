package com.project.gugu.music.utils;

import android.widget.ImageView;

import androidx.databinding.BindingAdapter;

import com.bumptech.glide.Glide;
import com.project.gugu.music.R;

/**
 * Binding adapters used by the layouts' data-binding expressions.
 */
public class BindingAdapters {

    private BindingAdapters() {
    }

    /** app:imageUrl: loads the URL into the view; an empty URL shows the placeholder. */
    @BindingAdapter("imageUrl")
    public static void loadImage(ImageView view, String url) {
        Glide.with(view)
                .load(url)
                .placeholder(R.drawable.uibase_image_placeholder)
                .error(R.drawable.uibase_image_placeholder)
                .into(view);
    }
}
