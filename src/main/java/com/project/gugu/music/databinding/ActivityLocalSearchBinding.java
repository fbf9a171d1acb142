/*
 * Binds the activity_local_search layout: a floating search box, a view pager, a swipe-menu
 * recycler list, a results panel and a top bar, under a ConstraintLayout root. The inflate
 * overloads build the tree and pass it to bind. bind looks up the five children in order and
 * returns a holder whose public fields are all non-null. Otherwise it throws an exception naming
 * the first missing view.
 */
package com.project.gugu.music.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.project.gugu.music.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

public final class ActivityLocalSearchBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FloatingSearchView floatingSearchView;

    @NonNull
    public final ViewPager pager;

    @NonNull
    public final SwipeMenuRecyclerView recyclerView;

    @NonNull
    public final LinearLayout resultsPanel;

    @NonNull
    public final LinearLayout topLayout;

    private ActivityLocalSearchBinding(@NonNull ConstraintLayout rootView,
            @NonNull FloatingSearchView floatingSearchView, @NonNull ViewPager pager,
            @NonNull SwipeMenuRecyclerView recyclerView, @NonNull LinearLayout resultsPanel,
            @NonNull LinearLayout topLayout) {
        this.rootView = rootView;
        this.floatingSearchView = floatingSearchView;
        this.pager = pager;
        this.recyclerView = recyclerView;
        this.resultsPanel = resultsPanel;
        this.topLayout = topLayout;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLocalSearchBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLocalSearchBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated unattached and added to parent by hand only when requested; a null
        // parent with attachToParent true would fail at addView.
        View root = inflater.inflate(R.layout.activity_local_search, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLocalSearchBinding bind(@NonNull View rootView) {
        int id;
        // Labeled block: any failed lookup breaks out to the throw below with id set to that view.
        // With both results_panel and top_layout missing, results_panel is named, because it is
        // searched first.
        missingId: {
            id = R.id.floating_search_view;
            // The lookup searches the views under rootView and is cast to the declared type, so a
            // view with this id of a different class would not fit this field.
            FloatingSearchView floatingSearchView = ViewBindings.findChildViewById(rootView, id);
            if (floatingSearchView == null) {
                break missingId;
            }

            id = R.id.pager;
            ViewPager pager = ViewBindings.findChildViewById(rootView, id);
            if (pager == null) {
                break missingId;
            }

            // The id here is recycler_view, unlike the recyclerView id used by the playlist
            // layout, so each layout's own id must match.
            id = R.id.recycler_view;
            SwipeMenuRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.results_panel;
            LinearLayout resultsPanel = ViewBindings.findChildViewById(rootView, id);
            if (resultsPanel == null) {
                break missingId;
            }

            id = R.id.top_layout;
            LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
            if (topLayout == null) {
                break missingId;
            }

            // The root is cast to ConstraintLayout; a root of another type throws
            // ClassCastException even when all children exist.
            return new ActivityLocalSearchBinding((ConstraintLayout) rootView, floatingSearchView,
                    pager, recyclerView, resultsPanel, topLayout);
        }
        // Reached only by a break; the stored id is turned into a resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
