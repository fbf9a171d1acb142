/*
 * Shows one stored playlist's songs through LocalPlaylistViewModel. The view model gets the
 * playlist from the intent, its item list feeds the adapter, and its layout status switches
 * between loading, empty, error and content views. A tap plays a song, and the more button opens a
 * swipe menu whose two entries add the song to another playlist or delete it. The manager button
 * opens PlaylistItemManagerActivity with the playlist.
 */
package com.project.gugu.music.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.project.gugu.music.R;
import com.project.gugu.music.databinding.ActivityLocalPlaylistBinding;
import com.project.gugu.music.mvvm.data.model.LayoutStatus;
import com.project.gugu.music.mvvm.ui.activity.BasePlaylistActivity;
import com.project.gugu.music.mvvm.ui.adapter.BaseListAdapter;
import com.project.gugu.music.mvvm.ui.adapter.BasePlaylistAdapter;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.LocalPlaylistViewModel;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.ui.base.StatusLayoutManager;
import com.project.gugu.music.utils.YYConstants;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

/**
 * A stored playlist's songs (user-created, favourites, history): play all or one, add a song to
 * another playlist or remove it (swipe menu), and open the sort / bulk-edit screen.
 */
public class LocalPlaylistActivity extends BasePlaylistActivity<LocalPlaylistViewModel> {

    private ActivityLocalPlaylistBinding mBinding;
    private LocalPlaylistViewModel mViewModel;
    private StatusLayoutManager mStatusLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(YYConstants.EXTRA_PLAYLIST_TITLE);
        PlaylistEntity playlist = getPlaylistEntity();
        // An explicit title extra wins. Otherwise the playlist's own title is used, or an empty
        // title when there is no playlist.
        setActivityTitle(!TextUtils.isEmpty(title) ? title : playlist != null ? playlist.getTitle() : "");

        mViewModel = obtainViewModel(this);
        mViewModel.setPlaylist(playlist);

        BasePlaylistAdapter adapter = new BasePlaylistAdapter(this, this);
        adapter.setOnItemActionListener(new BaseListAdapter.OnItemActionListener() {
            @Override
            public void onItemClicked(BaseListAdapter adapter, int position) {
                playVideo(position);
            }

            @Override
            public void onDownloadClicked(int position) {
            }

            @Override
            public void onMoreMenuClicked(int position) {
                // Opens the same right-side menu a swipe would, from code.
                mBinding.recyclerView.smoothOpenRightMenu(position);
            }
        });
        mBinding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Menu order: 0 add to another playlist, 1 remove from this one.
        mBinding.recyclerView.setSwipeMenuCreator(getMenuCreator(true, false));
        mBinding.recyclerView.setSwipeMenuItemClickListener(menuBridge -> {
            // The menu is closed before acting, whichever side it was on.
            menuBridge.closeMenu();
            // Only right-side menu entries map to actions; any other side does nothing more.
            if (menuBridge.getDirection() != SwipeMenuRecyclerView.RIGHT_DIRECTION) return;
            if (menuBridge.getPosition() == 0) {
                // getAdapterPosition is the song's row in the list, while getPosition is the index
                // of the menu entry clicked.
                showAppendToPlaylistDialog(mViewModel.getItemAtIndex(menuBridge.getAdapterPosition()));
            } else if (menuBridge.getPosition() == 1) {
                deletePlaylistItem(mViewModel.getItemAtIndex(menuBridge.getAdapterPosition()));
            }
        });
        mBinding.recyclerView.setAdapter(adapter);
        mStatusLayoutManager = new StatusLayoutManager(mBinding.recyclerView, () -> {});

        // Play-all and the shuffle area both call playVideo with firstSongPosition, which is -1
        // when no song is found.
        mBinding.toolbarPlayAll.setOnClickListener(v -> playVideo(firstSongPosition()));
        mBinding.playlistShuffleLayout.setOnClickListener(v -> playVideo(firstSongPosition()));
        mBinding.toolbarManager.setOnClickListener(v -> openManager(playlist));

        // Each new item list from the view model replaces the adapter's items.
        mViewModel.getItems().observe(this, adapter::setItems);
        mViewModel.getLayoutStatus().observe(this, status -> {
            if (status == null) return;
            switch (status) {
                case STATUS_LOADING:
                    mStatusLayoutManager.showLoadingLayout();
                    break;
                case STATUS_EMPTY:
                    mStatusLayoutManager.showEmptyLayout();
                    break;
                case STATUS_ERROR:
                    mStatusLayoutManager.showErrorLayout();
                    break;
                default:
                    mStatusLayoutManager.showSuccessLayout();
                    break;
            }
            // The manager toolbar shows only with content; loading, empty and error hide it.
            mBinding.managerToolbar.setVisibility(
                    status == LayoutStatus.STATUS_SUCCESS
                            ? View.VISIBLE : View.GONE);
        });
        initTopBanner(true);
    }

    /**
     * Returns the first index whose item is non-null, e.g. items [null, a, b] give 1. Returns -1
     * when the list is null, empty or holds only nulls.
     */
    private int firstSongPosition() {
        for (int i = 0; mViewModel.getItems().getValue() != null
                && i < mViewModel.getItems().getValue().size(); i++) {
            if (mViewModel.getItemAtIndex(i) != null) return i;
        }
        return -1;
    }

    private void openManager(PlaylistEntity playlist) {
        // Without a playlist entity there is nothing to hand the manager, so the button does
        // nothing.
        if (playlist == null) return;
        Intent intent = new Intent(this, PlaylistItemManagerActivity.class);
        intent.putExtra(YYConstants.EXTRA_PLAYLIST_INFO, playlist);
        startActivity(intent);
    }

    @Override
    protected View getContentView() {
        mBinding = ActivityLocalPlaylistBinding.inflate(getLayoutInflater());
        return mBinding.getRoot();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_local_playlist;
    }

    @Override
    public LocalPlaylistViewModel obtainViewModel(FragmentActivity activity) {
        return ViewModelFactory.obtainViewModel(activity, LocalPlaylistViewModel.class);
    }
}
