/*
 * Lists one artist's songs with a view model chosen by the fragment type, feeds its items into a
 * playlist adapter and plays a tapped row from the view model's play queue. The type, singer name
 * and playlist id travel in the arguments bundle written by newInstance. isFM reads them again in
 * onCreateViewModel and in playVideo, so the same test decides both where songs load from and how
 * they play. A swipe menu on each row offers to add the song to a playlist, and the no-more-data
 * event drives the list's load-more footer.
 */
package com.project.gugu.music.mvvm.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.project.gugu.music.mvvm.ui.adapter.BaseListAdapter;
import com.project.gugu.music.mvvm.ui.adapter.BasePlaylistAdapter;
import com.project.gugu.music.mvvm.ui.fragment.base.VMBaseListFragment;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.BaseListViewModel;
import com.project.gugu.music.mvvm.viewmodel.FMViewModel;
import com.project.gugu.music.mvvm.viewmodel.SingersViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.utils.NavigationHelper;

import java.util.ArrayList;

/**
 * An artist's songs (NavigationHelper.openArtistPage): type 4 finds the singer's songs by name
 * (SingersViewModel), type 5 plays the artist's backend playlist as a radio (FMViewModel).
 */
public class ArtistSongsFragment extends VMBaseListFragment<BaseListViewModel> {

    private BasePlaylistAdapter mAdapter;

    /**
     * Both strings are stored even when null; later code reads only the one that matches the type.
     */
    public static ArtistSongsFragment newInstance(int fragmentType, String singerName, String pid) {
        ArtistSongsFragment fragment = new ArtistSongsFragment();
        Bundle args = new Bundle();
        args.putInt("fragmentType", fragmentType);
        args.putString("singerName", singerName);
        args.putString("pid", pid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns false when no arguments were set, so such a fragment falls back to the singer view
     * model.
     */
    private boolean isFM() {
        return getArguments() != null && getArguments().getInt("fragmentType") == 5;
    }

    @Override
    public BaseListViewModel onCreateViewModel() {
        Bundle args = getArguments();
        BaseListViewModel viewModel;
        // A true isFM implies the arguments exist, which is why this branch reads them without a
        // null check.
        if (isFM()) {
            FMViewModel fmViewModel = ViewModelFactory.obtainViewModel(getActivity(), FMViewModel.class);
            fmViewModel.setPlaylistId(args.getString("pid"));
            viewModel = fmViewModel;
        } else {
            SingersViewModel singersViewModel = ViewModelFactory.obtainViewModel(getActivity(), SingersViewModel.class);
            singersViewModel.setSingerName(args == null ? null : args.getString("singerName"));
            viewModel = singersViewModel;
        }
        // Read by the base's onActivityCreated, which adds the load-more footer.
        viewModel.setLoadMoreEnable(true);
        return viewModel;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Swipe menu index 0 adds the song to a playlist.
        mRecyclerView.setSwipeMenuCreator(getMenuCreator(false, false));
        mRecyclerView.setSwipeMenuItemClickListener(menuBridge -> {
            menuBridge.closeMenu();
            // getAdapterPosition gives the row, and getPosition gives the menu item within that
            // row; a position with no item does nothing.
            MusicEntity item = mViewModel.getItemAtIndex(menuBridge.getAdapterPosition());
            if (menuBridge.getPosition() == 0 && item != null) {
                openPlaylistAppendDialog(item);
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
                // The row's more button opens the same swipe menu that the user could drag open by
                // hand.
                mRecyclerView.smoothOpenRightMenu(position);
            }

            @Override
            public void onDownloadClicked(int position) {
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onSubscribe() {
        super.onSubscribe();
        mViewModel.getItems().observe(this, items -> mAdapter.setItems(items));
        mViewModel.getNoMoreDataEvent().observe(this, event -> {
            Boolean noMore = event.getContentIfNotHandled();
            // The second argument tells the footer whether more pages remain: a noMore of true
            // passes false, and the list shows as finished.
            if (noMore != null) mRecyclerView.loadMoreFinish(false, !noMore);
        });
    }

    private void playVideo(int position) {
        // The tapped item is found in the play queue by equality, because the player starts from a
        // queue index rather than a list position. No item at the position, or an item missing
        // from the queue, plays nothing.
        MusicEntity model = mViewModel.getItemAtIndex(position);
        ArrayList<MusicEntity> playQueue = mViewModel.getPlayQueue();
        int index = playQueue.indexOf(model);
        if (model == null || index < 0) return;
        Bundle args = getArguments();
        if (isFM()) {
            NavigationHelper.playAudiosFromFm(getContext(), playQueue, index, args.getString("pid"));
        } else {
            NavigationHelper.playAudios(getContext(), playQueue, index, args == null ? null : args.getString("singerName"));
        }
    }
}
