/*
 * Lists downloaded songs and plays a tapped song from the local queue. Each row has a right swipe
 * menu for adding the song to a playlist or deleting it. getInstance stores a playlist id in the
 * arguments; loadData starts the view model with the activity, and onSubscribe pushes its items
 * into the adapter. Deletion asks for confirmation, with one checkbox that decides whether the
 * local file goes too.
 */
package com.project.gugu.music.mvvm.ui.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.ui.adapter.BaseListAdapter;
import com.project.gugu.music.mvvm.ui.adapter.BasePlaylistAdapter;
import com.project.gugu.music.mvvm.ui.fragment.base.VMBaseListFragment;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.DownloadViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.service.database.collect.model.PlaylistEntity;
import com.project.gugu.music.utils.NavigationHelper;
import com.project.gugu.music.utils.YYConstants;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;

public class DownloadedFragment extends VMBaseListFragment<DownloadViewModel> {

    protected BasePlaylistAdapter mAdapter;

    /**
     * Holds the delete dialog's checkbox state. It is reset to false each time the dialog opens,
     * to match the unchecked box.
     */
    private boolean mIsChecked = true;

    public static Fragment getInstance(long playlistId) {
        Bundle bundle = new Bundle();
        bundle.putLong(YYConstants.EXTRA_PLAYLIST_ID, playlistId);
        DownloadedFragment downloadedFragment = new DownloadedFragment();
        downloadedFragment.setArguments(bundle);

        return downloadedFragment;
    }

    @Override
    public DownloadViewModel onCreateViewModel() {
        return ViewModelFactory.obtainViewModel(getActivity(), DownloadViewModel.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView.setSwipeMenuCreator(getMenuCreator(true, false));
        mRecyclerView.setSwipeMenuItemClickListener(menuBridge -> {
            // Closes the swiped row first, so it does not stay open behind the dialog or after the
            // item is removed.
            menuBridge.closeMenu();

            // -1: menu on the right side
            if (menuBridge.getDirection() == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
                int position = menuBridge.getAdapterPosition();
                MusicEntity musicEntity = mViewModel.getItemAtIndex(position);
                // Menu position 0 appends to a playlist and 1 deletes; any other index does
                // nothing.
                int menuPosition = menuBridge.getPosition();

                if (menuPosition == 0) {
                    openPlaylistAppendDialog(musicEntity);
                } else if (menuPosition == 1) {
                    deletePlaylistItem(musicEntity);
                }
            }
        });

        mAdapter = new BasePlaylistAdapter(getContext(), this);
        mAdapter.setOnItemActionListener(new BaseListAdapter.OnItemActionListener() {
            @Override
            public void onItemClicked(BaseListAdapter adapter, int position) {
                playVideo(position);
            }

            @Override
            public void onMoreMenuClicked(int position) {
                mRecyclerView.smoothOpenRightMenu(position);
            }

            @Override
            public void onDownloadClicked(int position) {}
        });

        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdapter != null) mAdapter.setOnItemActionListener(null);
    }

    @Override
    public void loadData() {
        mViewModel.start(getActivity());
    }

    @Override
    public void onSubscribe() {
        super.onSubscribe();

        mViewModel.getItems().observe(this, items -> mAdapter.setItems(items));
    }

    /**
     * Uses the same queue lookup as the online list, but starts local playback with the id of the
     * view model's current playlist.
     */
    private void playVideo(int position) {
        ArrayList<MusicEntity> playQueue = mViewModel.getPlayQueue();
        MusicEntity playingItem = mViewModel.getItemAtIndex(position);
        if (playingItem == null) return;

        int index = playQueue.indexOf(playingItem);
        if (index < 0) return;

        PlaylistEntity info = mViewModel.getPlaylistEntity();
        if (!playQueue.isEmpty()) {
            NavigationHelper.playVideosLocal(getContext(), playQueue, index, info.getPlaylist_id());
        }
    }

    public void deletePlaylistItem(MusicEntity item) {
        // A single checkbox, initially unchecked. Confirming without ticking it passes false to
        // the view model's delete; ticking it passes true.
        CharSequence[] items = {getString(R.string.dialog_delete_local_file)};
        mIsChecked = false;
        boolean[] checkedItems = {false};

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setTitle(R.string.dialog_delete_from_downloads)
                .setMultiChoiceItems(items, checkedItems, (dialog, which, isChecked) -> mIsChecked = isChecked);
        // The listener reads mIsChecked at click time, so it sees the last toggle made in the
        // dialog.
        builder.setPositiveButton(R.string.menu_delete, (dialog, which) -> mViewModel.deletePlaylistItem(item, mIsChecked));
        // The cancel button has no listener; the dialog just closes.
        builder.setNegativeButton(R.string.create_cancel, null);
        builder.show();
    }
}
