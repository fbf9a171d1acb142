/*
 * Binds the activity_local_playlist layout, which holds a management toolbar, a shuffle row, a
 * swipe-menu recycler list, a status view, a manager icon, a play-all label and an included title
 * bar under a RelativeLayout root. The inflate overloads create the view tree and hand it to bind.
 * bind resolves each child in a fixed order, wraps the title bar in its own binding, and builds
 * the holder through the private constructor. If any child is absent, it throws an exception
 * naming that child's id.
 */
package com.project.gugu.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.project.gugu.music.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public final class ActivityLocalPlaylistBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final LinearLayout managerToolbar;

    @NonNull
    public final RelativeLayout playlistShuffleLayout;

    @NonNull
    public final SwipeMenuRecyclerView recyclerView;

    @NonNull
    public final View statusView;

    @NonNull
    public final LayoutAdTitlebarBinding tittleBar;

    @NonNull
    public final ImageView toolbarManager;

    @NonNull
    public final TextView toolbarPlayAll;

    private ActivityLocalPlaylistBinding(@NonNull RelativeLayout rootView,
            @NonNull LinearLayout managerToolbar,
            @NonNull RelativeLayout playlistShuffleLayout,
            @NonNull SwipeMenuRecyclerView recyclerView, @NonNull View statusView,
            @NonNull LayoutAdTitlebarBinding tittleBar, @NonNull ImageView toolbarManager,
            @NonNull TextView toolbarPlayAll) {
        this.rootView = rootView;
        this.managerToolbar = managerToolbar;
        this.playlistShuffleLayout = playlistShuffleLayout;
        this.recyclerView = recyclerView;
        this.statusView = statusView;
        this.tittleBar = tittleBar;
        this.toolbarManager = toolbarManager;
        this.toolbarPlayAll = toolbarPlayAll;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLocalPlaylistBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLocalPlaylistBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so the layout root is returned. Attaching happens only when
        // attachToParent is true, which needs a non-null parent.
        View root = inflater.inflate(R.layout.activity_local_playlist, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLocalPlaylistBinding bind(@NonNull View rootView) {
        int id;
        // Seven lookups run in order, each one setting id first. The first null result breaks out
        // with id still naming that view. For example, if recyclerView and toolbar_playAll are
        // both missing, recyclerView is reported, because it is checked third and toolbar_playAll
        // last.
        missingId: {
            id = R.id.manager_toolbar;
            LinearLayout managerToolbar = ViewBindings.findChildViewById(rootView, id);
            if (managerToolbar == null) {
                break missingId;
            }

            id = R.id.playlist_shuffle_layout;
            RelativeLayout playlistShuffleLayout = ViewBindings.findChildViewById(rootView, id);
            if (playlistShuffleLayout == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            SwipeMenuRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.status_view;
            // statusView is typed as plain View, so any widget with this id is accepted without a
            // narrower cast.
            View statusView = ViewBindings.findChildViewById(rootView, id);
            if (statusView == null) {
                break missingId;
            }

            id = R.id.tittle_bar;
            View tittleBar = ViewBindings.findChildViewById(rootView, id);
            if (tittleBar == null) {
                break missingId;
            }
            // The title bar child is an included layout; its own binding is created here and may
            // throw if that layout's children are missing.
            LayoutAdTitlebarBinding binding_tittleBar = LayoutAdTitlebarBinding.bind(tittleBar);

            id = R.id.toolbar_manager;
            ImageView toolbarManager = ViewBindings.findChildViewById(rootView, id);
            if (toolbarManager == null) {
                break missingId;
            }

            id = R.id.toolbar_playAll;
            TextView toolbarPlayAll = ViewBindings.findChildViewById(rootView, id);
            if (toolbarPlayAll == null) {
                break missingId;
            }

            // The constructor runs only when all seven children were found, so every public field
            // is non-null. The root must be a RelativeLayout for the cast to succeed.
            return new ActivityLocalPlaylistBinding((RelativeLayout) rootView, managerToolbar,
                    playlistShuffleLayout, recyclerView, statusView, binding_tittleBar,
                    toolbarManager, toolbarPlayAll);
        }
        // id still holds the failed lookup; it is resolved to a resource name for the exception
        // text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
