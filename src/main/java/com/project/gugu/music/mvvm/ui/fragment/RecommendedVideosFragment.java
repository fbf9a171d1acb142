/*
 * Shows the videos of one playlist in a list that loads more pages as it scrolls, and starts
 * playback from the clicked video. The playlist id travels from newInstance through the fragment
 * arguments into the view model when the fragment is lazily loaded; only then is the view model
 * created, loading starts and the observers are attached. Three LiveData streams drive the UI: the
 * list data, the page status (empty, loading, success or error) and an integer load-more state
 * that is mapped to the adapter's footer states.
 */
package com.project.gugu.music.mvvm.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.project.gugu.music.R;
import com.project.gugu.music.mvvm.ui.adapter.RecommendedVideoAdapter;
import com.project.gugu.music.mvvm.utils.ViewModelFactory;
import com.project.gugu.music.service.database.collect.model.MusicEntity;
import com.project.gugu.music.ui.base.BaseStateFragment;
import com.project.gugu.music.utils.NavigationHelper;

import java.util.ArrayList;

/**
 * A Fragment to load recommended videos.
 */

public class RecommendedVideosFragment extends BaseStateFragment {

    /**
     * Assigned only in onLazyLoad, so onSubscribe, loadMore and playVideo rely on lazy loading
     * having already run.
     */
    private RecommendedVideosViewModel mViewModel;
    RecommendedVideoAdapter mAdapter;

    RecyclerView recyclerView;

    public static RecommendedVideosFragment newInstance(String playlistId) {
        RecommendedVideosFragment fragment = new RecommendedVideosFragment();
        Bundle args = new Bundle();
        // Read back in onLazyLoad under the same key; the two strings must match or the view model
        // never receives the id.
        args.putString("playlistId", playlistId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recommended_videos, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_view);
        setupStatusLayoutManager(view.findViewById(R.id.fl_stateView));

        mAdapter = new RecommendedVideoAdapter();

        // Taps on a row look up the entity at that adapter position and hand it to playVideo; a
        // null entity is ignored.
        mAdapter.setOnItemClickListener((adapter, v, position) -> {
            MusicEntity item = mAdapter.getItem(position);
            if (item != null) {
                Log.e(TAG, "播放视频"+item.getTitle());
                playVideo(item);
            }

        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(mAdapter);

        // When the list scrolls to its end, the adapter calls loadMore, which asks the view model
        // for the next page.
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(this::loadMore);
    }

    @Override
    protected void onLazyLoad() {
        mViewModel = ViewModelProviders.of(this,
                ViewModelFactory.getInstance(getActivity().getApplication())).get(RecommendedVideosViewModel.class);

        Bundle args = getArguments();
        // Without arguments the view model keeps whatever playlist id it already held.
        if (args != null) {
            mViewModel.mPlaylistId = args.getString("playlistId");
        }
        // Loading starts before the observers are attached; LiveData delivers the latest value on
        // subscription, so an early result is not lost.
        mViewModel.loadPlaylistItems();
        onSubscribe();
    }

    public void onSubscribe() {
        mViewModel.getPlaylistItems().observe(this, data -> mAdapter.setNewData(data));

        mViewModel.getLayoutStatus().observe(this, status -> {
                    switch (status) {
                        case STATUS_EMPTY:
                            showEmptyLayout();
                            break;
                        case STATUS_LOADING:
                            showLoadingLayout();
                            break;
                        case STATUS_SUCCESS:
                            showSuccessLayout();
                            break;
                        case STATUS_ERROR:
                            showErrorLayout();
                            break;
                    }
                }
        );
        // Integer codes: 0 shows the loading footer, 1 marks a page as done, 2 shows a retry
        // footer, 3 marks the end with nothing more to load; other values are ignored.
        mViewModel.getLoadMoreState().observe(this, state -> {
            if (mAdapter != null && mAdapter.getLoadMoreModule() != null) {
                switch (state) {
                    case 0:
                        mAdapter.getLoadMoreModule().loadMoreToLoading();
                        break;
                    case 1:
                        mAdapter.getLoadMoreModule().loadMoreComplete();
                        break;
                    case 2:
                        mAdapter.getLoadMoreModule().loadMoreFail();
                        break;
                    case 3:
                        mAdapter.getLoadMoreModule().loadMoreEnd();
                        break;
                }
            }
        });
    }

    public void loadMore() {
        mViewModel.loadMorePlaylistItems();
    }

    /**
     * Playback starts at the clicked entity's position in the view model's play queue, found with
     * indexOf and therefore with equals. If the queue is empty or the entity is not in it, nothing
     * is played.
     */
    public void playVideo(MusicEntity model) {
        ArrayList<MusicEntity> playQueue = mViewModel.getPlayQueue();
        if (!playQueue.isEmpty()) {
            int index = playQueue.indexOf(model);
            if (index < 0) {
                return;
            }
            NavigationHelper.playVideos(getContext(), playQueue, index, mViewModel.mPlaylistId);
        }
    }


}
