/*
 * Connects MyMusicFragment to its layout. The constructor puts the ad container into the
 * fragment's field and attaches debounced click listeners to the local, download, favourite,
 * history and add-playlist views. All five forward to the fragment's single onClick, which tells
 * them apart by view id. The five clickable views are kept so unbind can remove their listeners;
 * unbind clears the target first and throws if called again, so a binding is released at most
 * once.
 */
package com.project.gugu.music.mvvm.ui.fragment;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.project.gugu.music.R;

public class MyMusicFragment_ViewBinding implements Unbinder {

    private MyMusicFragment target;

    private View localView;
    private View downloadView;
    private View favoriteView;
    private View historyView;
    private View addCollectView;

    public MyMusicFragment_ViewBinding(final MyMusicFragment target, View source) {
        this.target = target;

        View view;
        // Required lookup: a missing id, or a view that is not a ViewGroup, throws with the field
        // name in the message, so the layout must contain this container.
        target.adContainer = Utils.findRequiredViewAsType(source, R.id.ad_container_rectangle,
                "field 'adContainer'", ViewGroup.class);

        view = Utils.findRequiredView(source, R.id.rl_local, "method 'onClick'");
        this.localView = view;
        // The debouncing listener ignores a second tap that arrives before the first has been
        // handled, so a quick double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        view = Utils.findRequiredView(source, R.id.rl_download, "method 'onClick'");
        this.downloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        view = Utils.findRequiredView(source, R.id.favorite_layout, "method 'onClick'");
        this.favoriteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        view = Utils.findRequiredView(source, R.id.history_layout, "method 'onClick'");
        this.historyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        view = Utils.findRequiredView(source, R.id.text_add_collect, "method 'onClick'");
        this.addCollectView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind() {
        MyMusicFragment target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // The target is cleared before the views, so a repeated call fails at the check above
        // instead of dereferencing null views.
        this.target = null;
        target.adContainer = null;
        this.localView.setOnClickListener(null);
        this.localView = null;
        this.downloadView.setOnClickListener(null);
        this.downloadView = null;
        this.favoriteView.setOnClickListener(null);
        this.favoriteView = null;
        this.historyView.setOnClickListener(null);
        this.historyView = null;
        this.addCollectView.setOnClickListener(null);
        this.addCollectView = null;
    }
}
