/*
 * Binds the activity_download layout: an app bar, a toolbar, a tab strip, a view pager and an
 * included title bar, all under a RelativeLayout root and exposed as final fields. The inflate
 * overloads create the view tree and pass it to bind. bind searches the root's descendants for the
 * five children in a fixed order, wraps the title bar in its own binding, and returns the result.
 * If a child is missing, it throws an exception naming the first id it could not find.
 */
package com.project.gugu.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.project.gugu.music.R;

public final class ActivityDownloadBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final AppBarLayout appbar;

    @NonNull
    public final ViewPager pager;

    @NonNull
    public final TabLayout tab;

    @NonNull
    public final LayoutAdTitlebarBinding titleBar;

    @NonNull
    public final Toolbar toolbar;

    private ActivityDownloadBinding(@NonNull RelativeLayout rootView, @NonNull AppBarLayout appbar,
            @NonNull ViewPager pager, @NonNull TabLayout tab,
            @NonNull LayoutAdTitlebarBinding titleBar, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.pager = pager;
        this.tab = tab;
        this.titleBar = titleBar;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDownloadBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityDownloadBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation never attaches directly; the root is added to parent only when attachToParent
        // is true, and in that case parent must not be null.
        View root = inflater.inflate(R.layout.activity_download, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityDownloadBinding bind(@NonNull View rootView) {
        int id;
        // id is set before every lookup, so after a break it holds the missing view's id. For
        // example, if pager and toolbar are both absent, the message names pager, since pager is
        // checked before toolbar.
        missingId: {
            id = R.id.appbar;
            AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
            if (appbar == null) {
                break missingId;
            }

            id = R.id.pager;
            ViewPager pager = ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            id = R.id.tab;
            TabLayout tab = ViewBindings.findChildViewById(rootView, id);
            if (tab == null) {
                break missingId;
            }

            id = R.id.title_bar;
            View titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }
            // The included title bar is bound through its own binding class, which runs its own
            // checks and can throw on its own missing views.
            LayoutAdTitlebarBinding binding_titleBar = LayoutAdTitlebarBinding.bind(titleBar);

            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout, so binding a view of another type fails with a
            // ClassCastException after all lookups have passed.
            return new ActivityDownloadBinding((RelativeLayout) rootView, appbar, pager, tab,
                    binding_titleBar, toolbar);
        }
        // Reached only after a break; the numeric id is turned into its resource name so the
        // message is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
