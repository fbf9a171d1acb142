/*
 * Binds the views of the activity_common layout: a frame container and an included title bar under
 * a RelativeLayout root, kept as final fields. Each inflate overload builds the view tree and
 * hands it to bind. bind looks up each required child in turn and returns the filled object, or
 * throws an exception naming the first view it could not find.
 */
package com.project.gugu.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.project.gugu.music.R;

public final class ActivityCommonBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FrameLayout fragmentLayout;

    @NonNull
    public final LayoutAdTitlebarBinding tittleBar;

    private ActivityCommonBinding(@NonNull RelativeLayout rootView,
            @NonNull FrameLayout fragmentLayout, @NonNull LayoutAdTitlebarBinding tittleBar) {
        this.rootView = rootView;
        this.fragmentLayout = fragmentLayout;
        this.tittleBar = tittleBar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityCommonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityCommonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false so the new root, not the parent, comes back.
        // Attaching is done by hand below, so parent must be non-null whenever attachToParent is
        // true.
        View root = inflater.inflate(R.layout.activity_common, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityCommonBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id before searching, so breaking out of this block leaves id
        // pointing at the view that was not found. If both children are missing, fragment_layout
        // is reported because it is checked first.
        missingId: {
            id = R.id.fragment_layout;
            FrameLayout fragmentLayout = ViewBindings.findChildViewById(rootView, id);
            if (fragmentLayout == null) {
                break missingId;
            }

            id = R.id.tittle_bar;
            View tittleBar = ViewBindings.findChildViewById(rootView, id);
            if (tittleBar == null) {
                break missingId;
            }
            // The title bar is an included layout, so it gets its own binding object, whose bind
            // can throw for its own missing children.
            LayoutAdTitlebarBinding binding_tittleBar = LayoutAdTitlebarBinding.bind(tittleBar);

            return new ActivityCommonBinding((RelativeLayout) rootView, fragmentLayout,
                    binding_tittleBar);
        }
        // getResourceName turns the numeric id into a readable resource name for the exception
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
