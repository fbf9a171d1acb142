/*
 * Lists tracks through the shared list base, which supplies the view model, status layout and
 * load-more footer. The view model is created with load-more enabled, so the base adds the footer.
 * Each time the items change, the adapter gets the new list and the footer is told whether another
 * page exists. A row tap plays the audio queue from that row.
 */
package com.project.gugu.music.mvvm.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.project.gugu.music.mvvm.ui.adapter.BaseListAdapter;
import com.project.gugu.music.mvvm.ui.adapter.BasePlaylistAdapter;
import com.project.gugu.music.mvvm.ui.fragment.base.VMBaseListFragment;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.mvvm.viewmodel.TracksViewModel;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.utils.NavigationHelper;

import java.util.ArrayList;

/**
 * A Fragment to load tracks.
 */

public class TracksFragment extends VMBaseListFragment<TracksViewModel> {

    private BasePlaylistAdapter mAdapter;

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // The adapter is built after super.onViewCreated, because the base assigns mRecyclerView
        // there.
        mAdapter = new BasePlaylistAdapter(getContext(), this);
        mAdapter.setShowMore(false);
        mAdapter.setOnItemActionListener(new BaseListAdapter.OnItemActionListener() {
            @Override
            public void onItemClicked(BaseListAdapter adapter, int position) {
                playVideo(position);
            }

            @Override
            public void onMoreMenuClicked(int position) {

            }

            @Override
            public void onDownloadClicked(int position) {

            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public TracksViewModel onCreateViewModel() {
        TracksViewModel viewModel = ViewModelFactory.obtainViewModel(this.getActivity(), TracksViewModel.class);
        // Must be set before the base's onActivityCreated, which adds the load-more footer only if
        // this flag is already true.
        viewModel.setLoadMoreEnable(true);
        return viewModel;
    }

    @Override
    public void onSubscribe() {
        super.onSubscribe();
        mViewModel.getItems().observe(this, data -> {
            mAdapter.setItems(data);
            if (mViewModel.isHasMore()) {
                // The first argument says the loaded data is not empty; the second says whether
                // another page can be requested. With false, scrolling to the end stops calling
                // onLoadMore.
                mRecyclerView.loadMoreFinish(false, true);
            } else {
                mRecyclerView.loadMoreFinish(false, false);
            }
        });
    }

    /**
     * The adapter position is used directly as an index into the play queue, so the two lists must
     * stay in the same order.
     */
    private void playVideo(int position) {
        ArrayList<MusicEntity> playQueue = mViewModel.getPlayQueue();
        MusicEntity model = playQueue.get(position);
        if (model == null) {
            return ;
        }

        if (!playQueue.isEmpty()) {
            // The queue is passed with the tapped position as the start index and the fixed source
            // tag freeMp3.
            NavigationHelper.playAudios(getContext(), playQueue, position, "freeMp3");
        }

    }

}
