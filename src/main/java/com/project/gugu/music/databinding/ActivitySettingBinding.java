/*
 * Binds the activity_setting layout: a frame that holds a fragment and an included title bar,
 * under a RelativeLayout root. inflate creates the tree and calls bind. bind checks both children
 * in order and either returns a filled holder or throws an exception naming the missing view.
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

public final class ActivitySettingBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FrameLayout fragmentHolder;

    @NonNull
    public final LayoutAdTitlebarBinding titleBar;

    private ActivitySettingBinding(@NonNull RelativeLayout rootView,
            @NonNull FrameLayout fragmentHolder, @NonNull LayoutAdTitlebarBinding titleBar) {
        this.rootView = rootView;
        this.fragmentHolder = fragmentHolder;
        this.titleBar = titleBar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here so the inflated root is returned. The manual addView below
        // requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_setting, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySettingBinding bind(@NonNull View rootView) {
        int id;
        // id is set before each search, so a break leaves it naming the missing view. If both
        // views are absent, fragment_holder is reported because it is looked up first.
        missingId: {
            id = R.id.fragment_holder;
            FrameLayout fragmentHolder = ViewBindings.findChildViewById(rootView, id);
            if (fragmentHolder == null) {
                break missingId;
            }

            id = R.id.title_bar;
            View titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }
            // The included title bar gets its own binding, which may throw for its own missing
            // children before this holder is built.
            LayoutAdTitlebarBinding binding_titleBar = LayoutAdTitlebarBinding.bind(titleBar);

            return new ActivitySettingBinding((RelativeLayout) rootView, fragmentHolder,
                    binding_titleBar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
